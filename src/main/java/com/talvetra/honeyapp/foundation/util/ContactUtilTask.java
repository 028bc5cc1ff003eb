/*
 * Wraps a ContactUtil so ContactUtil.doSyncContacts can run for it on any executor or thread that
 * takes a Runnable.
 */
package com.talvetra.honeyapp.foundation.util;

final class ContactUtilTask implements Runnable {

    private final ContactUtil util;

    private ContactUtilTask(ContactUtil util) {
        this.util = util;
    }

    public static Runnable create(ContactUtil util) {
        return new ContactUtilTask(util);
    }

    @Override
    public void run() {
        ContactUtil.doSyncContacts(util);
    }

}
