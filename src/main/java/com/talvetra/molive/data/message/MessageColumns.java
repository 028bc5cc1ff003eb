/*
 * Column names for the two message tables: a message id column and eleven generic numbered fields,
 * on top of the shared CommonColumns names.
 */
package com.talvetra.molive.data.message;

public interface MessageColumns extends CommonColumns{

    String TABLE_CU = "cu_messages";

    String TABLE_PEP = "pep_messages";

    String MSG_ID = "msgid";


    String FIELD1 = "field1";

    String FIELD2 = "field2";

    String FIELD3 = "field3";

    String FIELD4 = "field4";

    String FIELD5 = "field5";

    String FIELD6 = "field6";

    String FIELD7 = "field7";

    String FIELD8 = "field8";

    String FIELD9 = "field9";

    String FIELD10 = "field10";

    String FIELD11 = "field11";

}
