/*
 * Performs login authentication and, being Interruptible, can be cancelled while it runs.
 */
package com.talvetra.im.core.auth;

import com.talvetra.im.core.Interruptible;

public interface Authenticator extends Interruptible {

    /**
     * 登陆认证
     * 
     * @throws Exception
     */
    void authenticate() throws Exception;
}
