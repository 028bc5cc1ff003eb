/*
 * Negotiates an encryption type with the server and applies it to outgoing and incoming packet
 * bytes. setServerCompress first resets all state, then picks the first server type, in sorted
 * order, that the client also supports. encryptPacket captures key material from auth packets, and
 * reset then turns encryption on; until then encryptBytes and decryptBytes return their input
 * unchanged. Type 4 uses a password cipher keyed from the connection's derived or base key when
 * version-two auth is active, and Codec calls with the session key otherwise; type 2 uses
 * SessionCipher with the session key.
 */
package com.talvetra.molive.im.base;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.PacketSecurity;
import com.talvetra.honeyapp.foundation.imjson.client.auth.AuthVersion;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ConnectionException;
import com.talvetra.honeyapp.foundation.imjson.client.errors.SendException;
import com.talvetra.honeyapp.foundation.imjson.client.log.ImLogger;
import com.talvetra.honeyapp.foundation.imjson.client.packet.IMJPacket;
import com.talvetra.honeyapp.foundation.imjson.client.packet.PacketContent;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.ByteUtils;
import com.talvetra.honeyapp.foundation.util.ArrayUtil;
import com.talvetra.honeyapp.foundation.util.codec.SessionCipher;
import com.talvetra.honeyapp.foundation.util.crypto.CipherException;
import com.talvetra.honeyapp.foundation.util.crypto.PasswordCipher;
import com.talvetra.molive.foundation.util.jni.Codec;

import java.io.IOException;

import org.json.JSONException;

public class PacketSecurityHandler implements PacketSecurity {
    /**
     * Static, so the last packet passed to encryptPacket is shared by every instance, and
     * createPacket returns it.
     */
    public static PacketContent lastPacket = null;
    protected ImLogger log = AbstractConnection
            .getLoggerFactory().setTag("MolivePacketSecurity");
    /**
     * Types the client offers; setServerCompress follows the sorted server order, so the order of
     * this array alone does not decide which type is picked.
     */
    protected int[] clientEtypes = new int[]{4, 2};
    protected int[] serverEtypes;
    /**
     * -1 means no type has been chosen; neither the type-4 nor the type-2 branch then applies, so
     * bytes pass through unchanged.
     */
    protected int selectedEtype = -1;
    protected int encryptKey = -1;
    /**
     * Set only by reset and cleared by start; it gates every encrypt and decrypt.
     */
    protected boolean securityEnabled = false;
    /**
     * Key for the type-2 path and the non-version-two type-4 path; it stays empty until
     * encryptPacket or setSessionKey fills it.
     */
    protected String sessionKey = "";
    protected AbstractConnection connection = null;
    private PasswordCipher cipher = new PasswordCipher();

    public PacketSecurityHandler(AbstractConnection connection) {
        this.connection = connection;
    }

    /**
     * Return client supported compress type
     *
     * @return compress type
     */
    @Override
    public int[] getClientCompress() {
        return this.clientEtypes;
    }

    @Override
    public synchronized byte[] encryptBytes(byte[] bytes)
            throws SendException, IOException {
        // Returns the input array itself when not ready, or when the type is neither 4 nor 2.
        byte[] result = bytes;
        if (isReady()) {
            if (getKeyVersion() == 4) {
                if (AuthVersion.isVersionTwo()) {
                    try {
                        String pass = "";
                        // A derived key takes priority over the base key when present;
                        // decryptBytes makes the same choice, so both directions use one key.
                        if (this.connection.getBaseKeyHolder().hasDerivedKey()) {
                            pass = this.connection.getBaseKeyHolder().getDerivedKey();
                        } else {
                            pass = connection.getBaseKeyHolder().getBaseKey();
                        }
                        this.log.info("enc v2 = " + AuthVersion.isVersionTwo() + ", version = " + this.connection.getBaseKeyHolder().getVersion());
                        // Cipher failures and bad arguments both become IOException, so callers
                        // see a single failure type for a failed encrypt.
                        result = this.cipher.encrypt(bytes, pass.toCharArray());
                    } catch (CipherException e) {
                        this.log.error(e);
                        throw new IOException("Unable to encrypt packet", e);
                    } catch (IllegalArgumentException ex) {
                        this.log.error(ex);
                        throw new IOException("Unable to encrypt packet", ex);
                    }
                } else {
                    result = Codec.a(bytes, this.sessionKey);
                }
            } else if (getKeyVersion() == 2) {
                result = SessionCipher.encrypt(bytes, this.sessionKey);
            }
        }
        return result;
    }

    @Override
    public synchronized byte[] decryptBytes(byte[] bytes)
            throws ConnectionException {
        // Mirrors encryptBytes: when not ready, or when the type is unknown, the input comes back
        // unchanged.
        if (!isReady()) {
            return bytes;
        }

        if (getKeyVersion() == 4) {
            if (!AuthVersion.isVersionTwo()) {
                return Codec.b(bytes, this.sessionKey);
            } else {
                try {
                    String pass = "";
                    if (this.connection.getBaseKeyHolder().hasDerivedKey()) {
                        pass = this.connection.getBaseKeyHolder().getDerivedKey();
                    } else {
                        pass = connection.getBaseKeyHolder().getBaseKey();
                    }
                    long startTime = System.currentTimeMillis();
                    byte[] result = this.cipher.decrypt(bytes, pass.toCharArray());
                    this.log.info("decypt time = " + (System.currentTimeMillis() - startTime));
                    return result;
                } catch (CipherException e) {
                    this.log.error(e);
                    throw new IllegalArgumentException("Unable to decrypt packet", e);
                }
            }


        } else if (getKeyVersion() == 2) {
            return SessionCipher.decrypt(bytes, this.sessionKey);
        } else {
            return bytes;
        }
    }

    /**
     * Set server compress type
     */
    @Override
    public void setServerCompress(int[] serverSupportEtype) {
        this.serverEtypes = serverSupportEtype;
        // start clears everything, including the serverEtypes just assigned; if either array is
        // null the method returns with serverEtypes null and selectedEtype -1.
        start();
        if ((this.clientEtypes == null) || (serverSupportEtype == null)) {
            return;
        }
        // The return value is not used, so the matching below relies on the passed array being
        // reordered in place.
        ArrayUtil.sort(serverSupportEtype, true);
        this.serverEtypes = serverSupportEtype;
        // Example: if sorting leaves the server types as {2, 4} and the client types are {4, 2},
        // then i=0 matches j=1, so type 2 is selected even though the client lists 4 first.
        for (int i = 0; i < serverSupportEtype.length; i++) {
            for (int j = 0; j < this.clientEtypes.length; j++) {
                if (serverSupportEtype[i] != this.clientEtypes[j]) {
                    continue;
                }
                this.selectedEtype = this.clientEtypes[j];
                return;
            }
        }
    }

    /**
     * Set client supported compress type
     */
    @Override
    public void setClientCompress(int[] clientSupportEtype) {
        // Takes effect at the next setServerCompress; a type that is already selected is not
        // recomputed.
        this.clientEtypes = clientSupportEtype;
    }

    /**
     * Return server supported compress type
     */
    @Override
    public int[] getServerCompress() {
        return this.serverEtypes;
    }

    /**
     * Select compress type
     */
    @Override
    public int getKeyVersion() {
        return this.selectedEtype;
    }

    /**
     * Return isReady
     */
    @Override
    public boolean isReady() {
        return this.securityEnabled;
    }

    /**
     * Set isReady = true
     */
    @Override
    public void reset() {
        // Must come after setServerCompress, because the start call inside it turns security off
        // again.
        this.securityEnabled = true;
    }

    /**
     * Clear
     */
    @Override
    public synchronized void start() {
        // Called from setServerCompress, and from every connectToServer when this handler is the
        // connection's security, so any reconnect drops the session key.
        this.serverEtypes = null;
        this.selectedEtype = -1;
        this.encryptKey = -1;
        this.securityEnabled = false;
        this.sessionKey = "";
    }

    @Override
    public void encryptPacket(IMJPacket packet)
            throws JSONException {
        // Every packet passing through is remembered, not only auth packets.
        lastPacket = packet;
        if (("sauth".equals(packet.getAction()))
                && (packet.hasField("ek"))) {
            // Both ek and the config's user id must parse as integers, or Integer.valueOf throws
            // NumberFormatException before the session key is set.
            int ek = Integer.valueOf(packet.getText("ek"));
            int uid = Integer.valueOf(connection.getConfig().getUserId());
            sessionKey = String.valueOf(Codec.ewfet4fwesdegrhrtr(new Object(), ek, uid));
            encryptKey = ek;
        }
        // With version-two auth active, a sauth2 packet's pk value is stored as the public key in
        // the connection's key holder for the current user.
        if (AuthVersion.isVersionTwo() && "sauth2".equals(packet.getAction())) {
            log.info("setSecurityPacket:" + packet.getText("pk"));
            connection.getBaseKeyHolder().setPublicKey(packet.getText("pk"), connection.getConfig().getUserId());
        }
    }

    @Override
    public PacketContent createPacket() throws JSONException {
        // Null until some packet has been passed to encryptPacket.
        return lastPacket;
    }


    /**
     * Encrypt string
     */
    @Override
    public synchronized String encodeString(String password)
            throws SendException, IOException {
        String str = password;
        // Unlike encryptBytes this ignores isReady: once a type is selected the string is
        // transformed even before reset, and type 4 goes through Codec.a and ByteUtils.encode
        // whatever the AuthVersion.
        if (getKeyVersion() == 4) {
            this.log.info("L1 --> encryptPassword");
            str = ByteUtils.encode(Codec.a(password.getBytes(), this.sessionKey));
        } else if (getKeyVersion() == 2) {
            // Builds the String from the encrypted bytes using the platform default charset.
            String sessionKeyTemp = new String(SessionCipher.encrypt(password.getBytes(), this.sessionKey));
            str = sessionKeyTemp;
        }
        return str;
    }


    /**
     * Return session key
     *
     * @return session key
     */
    @Override
    public String getSessionKey() {
        return this.sessionKey;
    }

    /**
     * Set session key
     * @param key session key
     */
    @Override
    public void setSessionKey(String key) {
        this.sessionKey = key;
    }


}
