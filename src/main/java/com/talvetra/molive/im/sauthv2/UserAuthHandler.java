/*
 * User-level handshake: it builds a sauth2 packet with version, user id, role and public key,
 * fixes the encryption to type 4 with a random two-digit key, and waits in sendAndWait.
 * handleExtendedEvent drops the group and history arguments and delegates here. A reply with error
 * 400 leads to a recursive retry, up to three times in all.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ErrorCodeException;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.DigestUtil;

import java.security.SecureRandom;

public class UserAuthHandler extends AbstractAuthHandler {

    private static final SecureRandom RANDOM = new SecureRandom();

    public UserAuthHandler(AbstractConnection connection) {
        super(connection);
    }

    @Override
    public void handleEvent(String username, String sid, String resource, int protocol, int role) throws Exception {
        logger.info("jdoe:authenticate-->username:" + username + ", sessionid:***, resouce:" + resource + ", version:" + protocol + ", usermode:" + role);
        String juid = username;
        // The user id sent is username@resource when a resource is given, otherwise just username.
        if (!StringUtils.isEmpty(resource)) {
            juid = username + "@" + resource;
        }

        // Clearing the shared state first keeps an earlier cancel or error from ending this
        // attempt or a retry.
        cancelled = false;
        replied = false;
        lastError = null;

        connection.addActionHandler("sauth2", this);
        connection.addActionHandler("disconn", this);

        //4加密方式
        int etype = 4;
        // 密钥
        int ekey = computeEKey("" + (RANDOM.nextDouble()));

        // 设置etype和ekey
        connection.getPacketSecurity().setEncryptTypes(new int[]{etype});
        // The random key (11–99) is set on the connection and in the packet header, and apply runs
        // before the packet is sent.
        connection.getPacketSecurity().setEncryptKey("" + ekey);
        connection.getPacketSecurity().apply();

        EAuthPacket packet = new EAuthPacket();
        packet.setAction("sauth2");
        packet.put("v", protocol);
        packet.put("u", juid);
        packet.put("role", role);
        packet.setEtype(etype);
        packet.setEkey(ekey);
        packet.put("pk", connection.getBaseKeyHolder().getPublicKeyBase64());

        // The result is discarded. The call only loads the stored type into MemoryCache if it is
        // not already cached, and the packet still sends etype 4.
        EncryptTypeStore.getInstance().getEncryptType();


        packet.put("et", etype);

        if (!StringUtils.isEmpty(connection.getConfig().getCflag())) {
            packet.put("cflag", connection.getConfig().getCflag());
        }

        if (!StringUtils.isEmpty(connection.getConfig().getUid())) {
            packet.put("uid", connection.getConfig().getUid());
        }

        // Only a digest of the session id is sent.
        packet.put("sid", DigestUtil.digest(sid));
        packet.put("cp", 0);

        try {
            sendAndWait(packet);
        } catch (ErrorCodeException e) {
            if (e.getErrorCode() == 400) {
                // The post-increment allows retries while the count was 0, 1 or 2, so the fourth
                // 400 error is rethrown.
                if (retryCount++ < 3) {
                    handleEvent(username, sid, resource, protocol, role);
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        } finally {
            // Only the sauth2 handler is removed; the disconn handler stays registered.
            connection.removeActionHandler("sauth2");
        }
    }

    @Override
    public void handleExtendedEvent(String username, String sid, String resource, int protocol, String groupId, int hisCount, int role) throws Exception {
        handleEvent(username, sid, resource, protocol, role);
    }
}
