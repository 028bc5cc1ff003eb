/*
 * Holds the constants for the Weibo bridge: the app keys, permission scope and redirect address
 * that WeiboLoginHandler passes to AuthInfo, plus action names for share success, failure and
 * cancel.
 */
package com.talvetra.molive.sdkbridge.share;

public class WeiboConfig {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String SHARE_APP_KEY = "YOUR_WEIBO_SHARE_APP_KEY";
	/**
	 * Comma-separated permission list passed as the AuthInfo scope, so each entry is requested
	 * when authorization runs.
	 */
	public static final String AUTH_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog";
	public static final String REDIRECT_URI = "http://www.sina.com";

	
	public static final String SHARE_SUCCESS_ACTION = "com.talvetra.molive.wb.share_success";
	public static final String SHARE_FAILED_ACTION = "com.talvetra.molive.wb.share_failed";
	public static final String SHARE_CANCEL_ACTION = "com.talvetra.molive.wb.share_cancel";
}
