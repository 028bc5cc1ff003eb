/*
 * Abstract factory that builds an Authenticator for a given ImConnection. Subclasses supply the
 * concrete scheme.
 */
package com.talvetra.im.core.auth;

import com.talvetra.im.core.ImConnection;

/**
 * 认证工厂，为连接创建认证器
 */
public abstract class AuthenticationFactory {

    public abstract Authenticator createAuthenticator(ImConnection connection);

}
