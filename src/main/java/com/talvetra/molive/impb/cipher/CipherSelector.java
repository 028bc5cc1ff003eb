/*
 * Chooses the security provider and key holder for the current connection state: STATE_ONE maps to
 * Cipher, and STATE_TWO or any other state maps to HaCipher. Both lookups read ConnectStateHolder
 * on every call, so each result follows the state at that moment. A caller making several calls
 * can get different providers if the state changes in between.
 */
package com.talvetra.molive.impb.cipher;

import com.talvetra.honeyapp.foundation.util.crypto.CryptoException;
import com.talvetra.im.security.SecurityProvider;
import com.talvetra.im.security.SecurityProviderFactory;
import com.talvetra.molive.im.sauthv2.AuthKeyExchange;
import com.talvetra.molive.impb.ConnectStateHolder;

public class CipherSelector extends SecurityProviderFactory {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static CipherSelector instance = new CipherSelector();

    public static CipherSelector getInstance() {
        return instance;
    }

    private CipherSelector() {
    }

    @Override
    public SecurityProvider createProvider() {

        SecurityProvider provider = null;
        switch (ConnectStateHolder.getInstance().getType()) {
            case ConnectStateHolder.StateType.STATE_ONE: {
                provider = Cipher.getInstance();
                break;
            }
            case ConnectStateHolder.StateType.STATE_TWO: {
                provider = HaCipher.getInstance();
                break;
            }
            default: {
                provider = HaCipher.getInstance();
                break;
            }
        }

        return provider;
    }

    /**
     * Uses the same selection as createProvider, under another name.
     */
    public SecurityProvider getCipher() {
        return createProvider();
    }

    public AuthKeyExchange getKeyHolder() throws CryptoException {
        AuthKeyExchange keyHolder = null;
        switch (ConnectStateHolder.getInstance().getType()) {
            case ConnectStateHolder.StateType.STATE_ONE: {
                keyHolder = Cipher.getInstance().getKeyHolder();
                break;
            }
            case ConnectStateHolder.StateType.STATE_TWO: {
                keyHolder = HaCipher.getInstance().getKeyHolder();
                break;
            }
            default: {
                keyHolder = HaCipher.getInstance().getKeyHolder();
                break;
            }
        }

        return keyHolder;

    }
}
