/*
 * Shared key names for the goto map; GotoDispatcher writes entries under them and
 * GotoActivityLauncher reads them, both by inheriting this class.
 */
package com.talvetra.honeyapp.gotodispatch;

public class GotoParamKeys {
    protected final static String TITLE = "title";
    protected final static String GOTO_KEY = "gotokey";
    protected final static String PARAMS = "params";
    protected final static String LOGS = "logs";
    protected final static String WEB_SOURCE = "websource";
    protected final static String CALLBACK = "callback";
    protected final static String FROM = "from";
    protected final static String OLD_FROM = "oldfrom";
    protected final static String SOURCE_DATA = "sourcedata";
}
