/*
 * Tests the app's request classes against an API server started for each test, whose address
 * reaches the app through a system property that is cleared afterwards. Every request goes through
 * the generic post helper, which turns the callback-based ApiRequest into a blocking call by
 * storing the bean or error message in a one-slot array and waiting until it is filled. signUp
 * chains the registration requests with the SMS code that the server reports, then signs the new
 * user in through UserManager. Most tests build on it, and each later sign-up replaces the
 * signed-in user.
 */
package com.talvetra.honeyapp.api;

import android.content.Context;
import android.os.Looper;

import com.talvetra.honeyapp.account.AccountLogin;
import com.talvetra.honeyapp.api.beans.CommentsFetch;
import com.talvetra.honeyapp.api.beans.EffectClipStyle;
import com.talvetra.honeyapp.api.beans.HomeDiscoverIndex;
import com.talvetra.honeyapp.api.beans.PhoneChangeVerifyCode;
import com.talvetra.honeyapp.api.beans.UploadPhotoIndex;
import com.talvetra.honeyapp.api.beans.UserLogin;
import com.talvetra.honeyapp.api.beans.UserProfileMy;
import com.talvetra.honeyapp.api.beans.VideoSendInfo;
import com.talvetra.honeyapp.api.profile.MyProfileApi;
import com.talvetra.honeyapp.api.request.ApiBean;
import com.talvetra.honeyapp.api.request.ApiCallback;
import com.talvetra.honeyapp.api.request.ApiRequest;
import com.talvetra.honeyapp.api.request.BeanCallback;
import com.talvetra.honeyapp.db.DBHelperFactory;
import com.talvetra.honeyapp.db.UserInfo;
import com.talvetra.molive.account.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.DataInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import apiserver.ApiServer;

import static com.talvetra.honeyapp.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request classes against the API stand-in: ApiUrls points at it through the setting
 * honeyapp.api.host, as the README's start command does.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerRequestTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(System.out);
        server.start(0);
        // Set only after start, since baseUrl comes from the running server, and before any
        // request is built, so every request class in the test resolves to this server.
        System.setProperty("honeyapp.api.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test in the same run does not reach this stopped server through
        // a stale host.
        System.clearProperty("honeyapp.api.host");
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    /** Posts a request and returns its bean; an error code ends up in errors[0]. */
    @SuppressWarnings("unchecked")
    private static <T extends ApiBean> T post(ApiRequest<T> request, int[] errors) throws Exception {
        // done[0] ends up holding either the bean or the error message; any non-null value means
        // the request has finished one way or the other.
        final Object[] done = new Object[1];
        request.post(new ApiCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                done[0] = bean;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                errors[0] = errorCode;
                done[0] = errorMessage;
            }
        });
        waitFor(() -> done[0] != null);
        // After an error, done[0] holds the message String, so this returns null and the caller
        // reads the code from errors[0].
        return done[0] instanceof ApiBean ? (T) done[0] : null;
    }

    private static <T extends ApiBean> T post(ApiRequest<T> request) throws Exception {
        // The one-argument form fails the test right here on any error code, instead of letting a
        // null bean fail later with a less telling message.
        int[] errors = {0};
        T bean = post(request, errors);
        assertEquals("error code", 0, errors[0]);
        return bean;
    }

    /** Registers a phone with the code that the server prints, and signs that user in. */
    private String signUp(String phone, String nick) throws Exception {
        post(new RegGetCodeRequest(phone));
        // smsCode reads back the code that the server generated for this phone in the previous
        // request, so no message has to be intercepted.
        PhoneChangeVerifyCode verified = post(new RegVerifyCodeRequest(phone, server.smsCode(phone), "pw", "1"));
        // The token returned by the verify step is what lets the create request register the
        // account.
        UserLogin login = post(new RegCreateRequest("pw", nick, "F", phone, "", verified.getData().getToken()));
        UserManager.getInstance().login(login.getData());
        // login refreshes the profile in the background; its answer is saved under whoever is signed in then
        waitFor(() -> UserManager.getInstance().getProfile() != null
                && nick.equals(UserManager.getInstance().getProfile().getName()));
        // This id is what later tests compare with UserManager's user id and use to follow or look
        // up the user.
        return login.getData().getMomoid();
    }

    @Test
    public void phoneSignInThenProfileLandInUserState() throws Exception {
        String id = signUp("13800000001", "ann");
        // Signing up a second user leaves that user signed in, so the phone login below has to
        // switch the current user back to the first one.
        signUp("13800000011", "bob");

        // A fresh code is requested because the phone login sends the SMS code as passwd, not the
        // password chosen at sign-up.
        post(new RegGetCodeRequest("13800000001"));
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", "13800000001");
        params.put("passwd", server.smsCode("13800000001"));
        final String[] result = {null};
        new AccountLogin(AccountLogin.LoginType.PHONE, null, new AccountLogin.LoginListener() {
            public void onSuccess() { result[0] = "ok"; }
            public void onError(int code, String message) { result[0] = "error " + code; }
            public void onFailure(Exception exception) { result[0] = "failure"; }
            public void onCancel() { result[0] = "cancel"; }
        }, params).login();
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertEquals(id, UserManager.getInstance().getUserId());

        final UserProfileMy[] profile = {null};
        // filter returns false so that no cached bean is accepted and the profile is fetched from
        // the server.
        new MyProfileApi().post(new BeanCallback<UserProfileMy>() {
            @Override
            public boolean filter(UserProfileMy data) {
                return false;
            }

            @Override
            public void onSuccess(UserProfileMy bean) {
                profile[0] = bean;
            }
        });
        waitFor(() -> profile[0] != null);
        assertEquals("ann", profile[0].getData().getName());
        // the profile is kept for the user, as the app reads it back on its next start
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("hani_local_user_info", Context.MODE_PRIVATE).getString(id, "");
        // stored is also the failure message, so a failing run shows what was actually saved under
        // the user id.
        assertTrue(stored, stored.contains("\"ann\""));
    }

    @Test
    public void wrongSmsCodeIsAnErrorAndSignsNobodyIn() throws Exception {
        signUp("13800000002", "bob");
        post(new RegGetCodeRequest("13800000002"));
        String code = server.smsCode("13800000002");
        int[] errors = {0};
        // Chooses a code that surely differs from the real one: if the server happened to issue
        // 000000, 111111 is sent instead.
        UserLogin bean = post(new LoginSmsRequest("13800000002", code.equals("000000") ? "111111" : "000000"), errors);
        assertNull(bean);
        assertEquals(ApiServer.EC_BAD_CODE, errors[0]);
    }

    @Test
    public void publishedVideoReachesFollowerFeedWithItsComments() throws Exception {
        String ann = signUp("13800000003", "ann");
        VideoSendInfo info = new VideoSendInfo();
        info.setGuid("clip.mp4");
        info.setWords("hello");
        info.setWidth(720);
        info.setHeight(1280);
        info.setIs_open(1);
        String videoId = post(new VideoPublishSendRequest(info)).getData().getVideoid();

        signUp("13800000004", "bob");
        // The signed-in user now follows the first user, so that user's single published video
        // should be the only entry in the follow feed below.
        post(new FollowUserRequest(ann, ""));
        post(new SendCommentRequest(videoId, "nice", null, ""));

        HomeDiscoverIndex feed = post(new HomeFeedRequest(0, 20, 0, HomeFeedRequest.HomeFeedType.FOLLOW));
        assertEquals(1, feed.getData().getLists().size());
        assertEquals(videoId, feed.getData().getLists().get(0).getSource().getVideoid());
        assertEquals("hello", feed.getData().getLists().get(0).getSource().getContent());

        CommentsFetch comments = post(new GetCommentsRequest(videoId, 0, "", 20, ""));
        assertEquals("nice", comments.getData().getLists().get(0).getContent());
        assertEquals("bob", comments.getData().getLists().get(0).getName());
    }

    @Test
    public void followedUserProfileIsStoredInUserTable() throws Exception {
        String ann = signUp("13800000005", "ann");
        signUp("13800000006", "bob");
        // The followed user's row is written into the local table asynchronously, which is why the
        // lookup below is waited for.
        post(new FollowUserRequest(ann));
        DBHelperFactory.UserInfoHelper table = (DBHelperFactory.UserInfoHelper) DBHelperFactory.USER_TABLE.getDb();
        waitFor(() -> table.getUserInfoById(ann) != null);
        UserInfo row = table.getUserInfoById(ann);
        assertEquals("ann", row.getName());
        assertEquals(1, row.getIs_following());
    }

    @Test
    public void uploadedPhotoIsServedBack() throws Exception {
        signUp("13800000007", "ann");
        File photo = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(photo.toPath(), bytes);
        // The returned file name is all that is needed to fetch the upload back from the server's
        // media path.
        UploadPhotoIndex uploaded = post(new UploadPhotoIndexRequest(photo, bytes.length, 2, 4));
        try (DataInputStream in = new DataInputStream(
                new URL(server.baseUrl() + "/media/" + uploaded.getData().getFilename()).openStream())) {
            byte[] back = new byte[bytes.length];
            in.readFully(back);
            assertArrayEquals(bytes, back);
            // Reading -1 here proves the server sent exactly the uploaded bytes and nothing more.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void cachedBeanTakenByFilterSkipsTheRequest() throws Exception {
        final EffectClipStyle[] fetched = {null};
        // First pass: filter rejects any cached bean, so a real fetch happens and fills the cache
        // for the second pass.
        new EffectClipStyleCache().post(new BeanCallback<EffectClipStyle>() {
            @Override
            public boolean filter(EffectClipStyle data) {
                return false;
            }

            @Override
            public void onSuccess(EffectClipStyle bean) {
                fetched[0] = bean;
            }
        });
        waitFor(() -> fetched[0] != null);

        final EffectClipStyle[] cached = {null};
        final boolean[] requested = {false};
        new EffectClipStyleCache().post(new BeanCallback<EffectClipStyle>() {
            @Override
            public boolean filter(EffectClipStyle data) {
                // Second pass: the cached bean from the first pass is handed to filter, and
                // returning true accepts it.
                cached[0] = data;
                return true;
            }

            @Override
            public void onSuccess(EffectClipStyle bean) {
                requested[0] = true;
            }
        });
        waitFor(() -> cached[0] != null);
        // The absence of a callback cannot be waited for, so the main looper is run for 500 ms,
        // idling every 10 ms, giving any request that was wrongly sent time to answer before
        // requested is checked.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(requested[0]);
    }
}
