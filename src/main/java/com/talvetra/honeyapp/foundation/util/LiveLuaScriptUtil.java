/*
 * Singleton that holds a script version and wraps strings with characters taken from a hash of the
 * user id. init runs its body only once, zeroing the version and calling loadConfig.
 */
package com.talvetra.honeyapp.foundation.util;

import com.talvetra.framework.utils.TaggedLogger;

public class LiveLuaScriptUtil
{

	private static final String VERSION_KEY = "script_client_enc_lua_version_live";
	private static final String COLOR_KEY = "l_enc_color_l_v2_live";

	private static LiveLuaScriptUtil instance = null;



	private TaggedLogger logger = new TaggedLogger("LuaLiveUtils");


	private boolean initialized = false;
	private int version = 0;

	private LiveLuaScriptUtil()
	{
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		if (!initialized)
		{
			version = 0;
			initialized = true;
			loadConfig();
		}
	}

	public synchronized static LiveLuaScriptUtil getInstance()
	{
		if (instance == null)
			instance = new LiveLuaScriptUtil();
		return instance;
	}

	public String getTag()
	{
		return "";
	}

	/**
	 * Prefixes the hash's last two characters and appends its first two, e.g. hash ab...yz turns x
	 * into yzxab.
	 */
	public String wrapWithUserKey(String oriStr, String userid) throws Exception
	{

		String ran = "" + (userid) + "";
		ran = StringUtils.hash(ran);
		int ln = ran.length();
		String beStr = ran.substring(ln - 2);
		String endStr = ran.substring(0, 2);

		return beStr + oriStr + endStr;
	}

	public int getVersion()
	{
		return version;
	}

	public synchronized void loadConfig()
	{
	}

}
