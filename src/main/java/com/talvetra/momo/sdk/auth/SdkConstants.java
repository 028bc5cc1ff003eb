/*
 * Shared string keys for the intents and bundles exchanged with the Momo app, plus provider URIs,
 * intent actions and package names. The CURRENT_ values are computed once, when the interface is
 * initialised, from SdkConfig.isReleaseBuild.
 */
package com.talvetra.momo.sdk.auth;

public interface SdkConstants {

    String VERSION_NAME_KEY = "momo_sdk_version_name";
    String VERSION_CODE_KEY = "momo_sdk_version_code";
    String KEYSTORE_SIGNATURE_KEY = "3trd_keystore_signature";
    String THIRD_PARTY_PACKAGE_NAME_KEY = "3trd_package_name";
    String THIRD_PARTY_APP_NAME_KEY = "3trd_app_name";
    String THIRD_PARTY_APP_KEY_KEY = "3trd_app_key";
    String TRANSACTION_KEY = "momo_transaction";
    String REQ_SCENE_KEY = "req_scene";
    String COMMAND_TYPE_KEY = "command_type";
    String MESSAGE_TEXT_KEY = "momo_message_text";
    String MESSAGE_TEXT_PLUS_KEY = "momo_message_text_plus";
    String MESSAGE_FEED_TOPIC_KEY = "momo_message_feedTopic";
    String MESSAGE_MEDIA_KEY = "momo_message_media";
    String SHARE_RESPONSE_KEY = "momo_share_response";
    String RESULT_CODE_KEY = "result_code";
    String RESULT_TEXT_KEY = "result_text";

    String MOMO_PACKAGE_NAME_KEY = "momo_package_name";
    String MOMO_SIGNATURE_KEY = "momo_signature";

    /**
     * The release and dev provider URIs differ only in their authority; both end in the
     * query/support path that SupportQuery and SupportInfoProvider query.
     */
    String PROVIDER_URI = "content://com.talvetra.momo.sdkProvider/query/support";
    String DEV_PROVIDER_URI = "content://com.talvetra.momo.dev.sdkProvider/query/support";

    String EMPTY = "";

    String ACTION_SDK_RESP_ACTIVITY = "com.talvetra.momo.sdk.action.ACTION_SDK_RESP_ACTIVITY";
    String ACTION_SHARE = "com.talvetra.momo.sdk.action.ACTION_SHARE";
    /**
     * Interface fields are static and final, so this choice is fixed the first time SdkConstants
     * is loaded.
     */
    String CURRENT_PROVIDER_URI = SdkConfig.isReleaseBuild() ? PROVIDER_URI : DEV_PROVIDER_URI;
    /**
     * Package name of the Momo app that matches the selected provider, release or dev.
     */
    String CURRENT_MOMO_PACKAGE_NAME = SdkConfig.isReleaseBuild() ? "com.talvetra.momo" : "com.talvetra.momo.dev";
    String DEFAULT_SIGNATURE = SdkConfig.isReleaseBuild() ? "" : "";
}
