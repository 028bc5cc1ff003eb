/*
 * Token derivation for the global IM session; it is the same as in the base class, except that a
 * failure while encoding or wrapping asks the global session service to log in again.
 */
package com.talvetra.molive.im.sauthv2;

import android.content.Intent;

import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.Base64Utils;
import com.talvetra.honeyapp.foundation.util.LiveLuaScriptUtil;
import com.talvetra.molive.im.base.IMGlobalSessionService;

public class GlobalKeyExchange extends AuthKeyExchange {


	@Override
	protected String computeToken(byte[] privateKeyBytes, String peerKey, String userId) {

		byte[] secret = deriveSecret(privateKeyBytes, peerKey);
		String encodedSecret = "";
		if (secret != null && secret.length > 0) {
			try {
				encodedSecret = new String(Base64Utils.encode(secret));
				String token = LiveLuaScriptUtil.getInstance().wrapWithUserKey(encodedSecret, userId);
				return token;
			}catch (Exception e) {
				// After the broadcast the method falls through and returns "", so authenticate
				// leaves ready false.
				DeviceInfoUtil.getAppContext().sendBroadcast(new Intent(IMGlobalSessionService.ACTION_GLOBAL_IM_RELOGIN));
			}
		}

		return "";
	}




}
