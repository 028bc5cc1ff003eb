package com.talvetra.molive.account;

/**
 * @Package com.talvetra.molive.account
 * @ClassName: ImsAddress
 */
public interface ImsAddress {

    /**
     * BackupIms.setImsFromHosts copies host and port from each implementation.
     */
    String getHost();

    int getPort();
}
