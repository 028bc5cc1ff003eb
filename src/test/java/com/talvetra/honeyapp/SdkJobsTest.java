/*
 * Runs the app's sign-in, share, push, patch and captcha jobs under Robolectric against a local
 * ApiServer. Each test starts a new server and points honeyapp.api.host at its baseUrl; tearDown
 * stops the server and clears the setting. Listener callbacks append names to events. The
 * assertions compare the comma-joined list, so both the order and the number of callbacks are
 * checked. Signature checks use a key pair made during the test, and the patch check and captcha
 * tests poll with waitFor until their asynchronous result shows.
 */
package com.talvetra.honeyapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.talvetra.honeyapp.account.AccountLogin;
import com.talvetra.honeyapp.hotfix.PatchCheckService;
import com.talvetra.honeyapp.hotfix.util.Sha1Utils;
import com.talvetra.honeyapp.hotfix.util.SignatureUtils;
import com.talvetra.honeyapp.kit.CaptchaVerifier;
import com.talvetra.honeyapp.preferences.AppPreferences;
import com.talvetra.molive.account.UserManager;
import com.talvetra.molive.sdkbridge.momo.MomoBridge;
import com.talvetra.molive.sdkbridge.qq.QqShare;
import com.talvetra.molive.share.channel.ShareChannel;
import com.talvetra.molive.share.channel.ShareListener;
import com.talvetra.momo.sdk.auth.activity.MomoAuthActivity;
import com.talvetra.momo.sdk.exception.MomoAuthException;
import com.talvetra.momo.sdk.openapi.MomoAuthHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in, share, push, hot-fix and captcha jobs, with the app started from its manifest
 * Application and the API stand-in behind the setting honeyapp.api.host.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    private ApiServer server;
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server's own baseUrl is what the app is told to use, so no fixed address is assumed.
        server = new ApiServer(System.out);
        server.start(0);
        System.setProperty("honeyapp.api.host", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the setting keeps a later test without a server of its own from being pointed
        // at this stopped one.
        System.clearProperty("honeyapp.api.host");
    }

    @Test
    public void startChainReachesAppManager() {
        // The app is made from the manifest, so it must be a GenApplication, and AppManager and
        // DeviceInfoUtil must both hold that very instance.
        assertTrue(app instanceof GenApplication);
        assertSame(app, AppManager.getInstance().getApplication());
        assertSame(app, DeviceInfoUtil.getAppContext());
    }

    @Test
    public void weixinSignInFailsWhenWeixinIsMissing() {
        // With no Weixin app installed, login must report exactly one onFailure carrying the
        // not-installed warning text, and no other callback.
        new AccountLogin(AccountLogin.LoginType.WEIXIN, null, new AccountLogin.LoginListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error");
            }

            @Override
            public void onFailure(Exception exception) {
                events.add("failure:" + exception.getMessage());
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        }, null).login();
        assertEquals("failure:" + app.getString(R.string.warning_wx_no_installed), String.join(",", events));
    }

    @Test
    public void momoSignInOpensTheAuthPageAndHearsItsCancelAndFailure() {
        // An installed app is signed; the auth request carries the digest of its signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MomoBridge bridge = new MomoBridge(activity, new MomoBridge.AuthListener() {
            @Override
            public void onToken(String accessToken) {
                events.add("token");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure(MomoAuthException e) {
                events.add("failure");
            }
        });
        // start opens MomoAuthActivity for a result; the test reads the started intent instead of
        // running that page.
        bridge.start();
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MomoAuthActivity.class.getName(), page.getComponent().getClassName());
        // The extra is expected to be the hex spelling of the three signature bytes set above.
        assertEquals("010203", page.getStringExtra(MomoAuthActivity.KEY_KEYSTORE_MD5));
        // What MomoAuthActivity answers when the user leaves it with Back.
        bridge.onActivityResult(MomoAuthHandler.REQUEST_CODE, Activity.RESULT_CANCELED,
                new Intent().putExtra("result_code", -2));
        assertEquals("cancel", String.join(",", events));
        // What it answers when the app's check fails on a second try: one failure.
        bridge.start();
        // The failure follows a fresh start, as a second try would; the joined list shows that the
        // earlier cancel is not repeated and that exactly one failure is added.
        bridge.onActivityResult(MomoAuthHandler.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result_code", -1).putExtra("result_message", ""));
        assertEquals("cancel,failure", String.join(",", events));
        // With the Momo app installed, the request and its app secret go to that app alone.
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.talvetra.momo";
        shadowOf(app.getPackageManager()).installPackage(momo);
        bridge.start();
        // Once a package with that name exists, the next auth intent is addressed to that package
        // instead of the in-app page.
        assertEquals("com.talvetra.momo", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void qqShareOfAVideoEndsInFailureWithoutQq() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sharing a video to QQ friends without QQ installed must end in one onFailure, with
        // neither success nor cancel.
        new QqShare(activity, new ShareListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        }).shareVideo(server.baseUrl() + "/media/v1", "title", "desc", "", "", "", ShareChannel.QQ_FRIEND);
        assertEquals("failure", String.join(",", events));
    }

    @Test
    public void pushRegistrationReachesTheReceiver() throws Exception {
        MiPushClient.registerPush(app, MiPushConfig.MI_APP_ID, MiPushConfig.MI_APP_KEY);
        // Runs what registration posted to the main looper before the stored id is read.
        shadowOf(Looper.getMainLooper()).idle();
        // miPushRegId is private to UserManager, so it is read by reflection; a non-null value
        // means the registration result reached the app.
        Field regId = UserManager.class.getDeclaredField("miPushRegId");
        regId.setAccessible(true);
        assertNotNull(regId.get(UserManager.getInstance()));
    }

    @Test
    public void patchCheckAsksTheServerAndStops() throws Exception {
        // startCommand passes no flags and start id 1, as the system would for a first start.
        final ServiceController<PatchCheckService> service =
                Robolectric.buildService(PatchCheckService.class).create().startCommand(0, 1);
        // waitFor advances the main looper and sleeps in turn, so both posted tasks and other
        // threads can finish before the service stops itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // PATCH_LIMIT_TIME must hold a value above zero once the check has run.
        assertTrue(AppPreferences.getLong("PATCH_LIMIT_TIME", 0) > 0);
    }

    @Test
    public void patchIsAcceptedOnlyWithTheSignatureOfItsSha1() throws Exception {
        // Each run makes a new RSA key pair, so the expected signature is never fixed in the test;
        // the public key goes to SignatureUtils as Base64 without line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        File patch = new File(app.getCacheDir(), "patch_1_1");
        Files.write(patch.toPath(), new byte[]{1, 2, 3, 4});
        String sha1 = Sha1Utils.getFileSha1(patch);
        // The digest of these four bytes is fixed, which pins getFileSha1 to this lowercase hex
        // form.
        assertEquals("12dada1fff4d4787ade3333147202c3b443e376f", sha1);
        java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // What gets signed is the hex text of the digest in UTF-8, not the raw digest bytes;
        // verify is given the same text and charset.
        signer.update(sha1.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(SignatureUtils.verify(sha1, sign, publicKey, "UTF-8"));
        // Changing one byte changes the digest, so the same signature must then fail to verify.
        Files.write(patch.toPath(), new byte[]{1, 2, 3, 5});
        assertFalse(SignatureUtils.verify(Sha1Utils.getFileSha1(patch), sign, publicKey, "UTF-8"));
    }

    @Test
    public void captchaPreCheckLeadsToAnSmsCode() throws Exception {
        CaptchaVerifier verifier = new CaptchaVerifier();
        verifier.init(app);
        verifier.setListener(new CaptchaVerifier.VerifyCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                events.add("failure");
            }

            @Override
            public void onVerified() {
                events.add("verified");
            }

            @Override
            public void onTokenReceived(String token) {
                events.add("token");
            }
        });
        verifier.requestCaptcha("13800000001", CaptchaVerifier.TYPE_REGISTER);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals("verified", String.join(",", events));
        assertNotNull(server.smsCode("13800000001"));
    }
}
