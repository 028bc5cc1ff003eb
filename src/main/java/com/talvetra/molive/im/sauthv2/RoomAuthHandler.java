/*
 * Room handshake: it builds a sauth2 packet with room fields (group id, history count, role and a
 * guest flag) and blocks in sendAndWait for the reply. handleEvent delegates with an empty group
 * and zero history. A reply with error 400 triggers a recursive retry, up to three times in all.
 */
package com.talvetra.molive.im.sauthv2;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ErrorCodeException;
import com.talvetra.honeyapp.foundation.util.StringUtils;
import com.talvetra.honeyapp.foundation.util.DigestUtil;

import java.security.SecureRandom;

public class RoomAuthHandler extends AbstractAuthHandler {

	private static final SecureRandom RANDOM = new SecureRandom();


	public RoomAuthHandler(AbstractConnection connection) {
        super(connection);
	}

	@Override
	public void handleEvent(String username, String sid, String resource, int protocol, int role)
			throws Exception {
		handleExtendedEvent(username, sid, resource, protocol, "", 0, role);
	}

	@Override
	public void handleExtendedEvent(String username, String sid, String resource, int protocol,
			String groupId, int hisCount, int role) throws Exception {

        logger.info("jdoe:authenticate-->username:" + username + ", sessionid:***, resouce:" + resource + ", version:" + protocol + ", groupid:" + groupId + ", hismsg:" + hisCount);

        String juid = username;
		// The user id sent is username@resource when a resource is given, otherwise just username.
		if (!StringUtils.isEmpty(resource)) {
			juid = username + "@" + resource;
		}

		// Clearing the shared state first keeps an earlier cancel or error, including one from a
		// failed attempt before a retry, from ending this attempt.
		cancelled = false;
		replied = false;
		lastError = null;

		// Both actions are registered so that matchReceive sees the auth reply and any disconnect
		// notice.
		connection.addActionHandler("sauth2", this);
		connection.addActionHandler("disconn", this);


		//4加密方式
		int etype = 4;
		// 密钥
		int ekey = computeEKey("" + (RANDOM.nextDouble()));

		// 设置etype和ekey
		connection.getPacketSecurity().setEncryptTypes(new int[] { etype });
		// The key comes from computeEKey on a random double, so it is 11–99. It is set on the
		// connection and also written into the packet header, and apply runs before the packet is
		// sent.
		connection.getPacketSecurity().setEncryptKey("" + ekey);
		connection.getPacketSecurity().apply();

		/* 校验包：{action:sauth2,v:版本,u:用户id,et:加密类型,pk:加密公匙} */
		EAuthPacket packet = new EAuthPacket();
		packet.setAction("sauth2");
		packet.put("v", protocol);
		packet.put("u", juid);
		packet.put("groupid", groupId);
        packet.put("hismsg", hisCount);
        packet.put("role", role);
        //客户端添加是否游客标识
        packet.put("guest",role==4?1:0);
		packet.setEtype(etype);
		packet.setEkey(ekey);
		// The public key is taken from the connection's key holder, not from a key exchange
		// created here.
		packet.put("pk", connection.getBaseKeyHolder().getPublicKeyBase64());

		// The stored type is only logged; the packet always sends etype 4.
		int encryptype = EncryptTypeStore.getInstance().getEncryptType();
		logger.info("auth etype = " + encryptype);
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
				// The post-increment retries while the count was 0, 1 or 2, so the fourth 400
				// error is rethrown. The retry runs inside this call, so its finally blocks nest.
				if (retryCount++ < 3) {
					handleExtendedEvent(username, sid, resource, protocol, groupId, hisCount, role);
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

}
