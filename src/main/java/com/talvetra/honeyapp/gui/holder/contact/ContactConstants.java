/*
 * Holds the integer view-type ids for contact list rows, three distinct values.
 */
package com.talvetra.honeyapp.gui.holder.contact;

public abstract class ContactConstants {

    public interface ViewTypes {
        int MATCHED = 1;
        int UNMATCHED = 2;
        int INFO = 3;
    }
}
