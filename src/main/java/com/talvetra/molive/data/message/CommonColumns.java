/*
 * Column names shared by the message tables, including SQLite's implicit rowid.
 */
package com.talvetra.molive.data.message;

public interface CommonColumns {
    String FIELD = "field";
    String ID = "_id";
    String ROW_ID = "rowid";


}
