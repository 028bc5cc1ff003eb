/*
 * Base for commands carried in an Android Bundle. toBundle writes the subclass's getType() under
 * "command_type" and the transaction id under "momo_transaction", but fromBundle reads back only
 * the transaction. Subclasses override both methods and call super, so these keys travel alongside
 * their own fields.
 */
package com.talvetra.momo.sdk.openapi;

import android.os.Bundle;

public abstract class MomoBaseCommand {
    // command type
    public static final int COMMAND_TYPE_3RD_REQ_MM = 0;
    public static final int COMMAND_TYPE_MM_RSP_3RD = 1;
    public static final int COMMAND_TYPE_MM_REQ_3RD = 2;
    public static final int COMMAND_TYPE_3RD_RSP_MM = 3;

    protected String transaction;

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("momo_transaction");
    }

    public String getTransaction() {
        return transaction;
    }

    public abstract int getType();

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("command_type", getType());
        bundle.putString("momo_transaction", transaction);
    }
}
