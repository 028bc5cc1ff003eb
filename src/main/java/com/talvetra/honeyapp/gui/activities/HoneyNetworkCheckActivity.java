/*
 * Runs a one-shot network diagnostic on a background executor and shows the collected report on
 * demand. startCheckNetwork calls connectBaidu, checkNetwork, download and AnalyseDomain in that
 * order, and each writes one section into the shared mRoot JSON object. While it runs, the worker
 * posts CHECKING messages to handler so the progress bar and tip text update on the main thread. A
 * final CHECK_OVER message hides them and reveals the detail link, and showDetailFragment then
 * passes mRoot as a string to HoneyNetworkDetailFragment. onDestroy cancels in-flight calls and
 * nulls mClient, so any later request fails as "Canceled".
 */
package com.talvetra.honeyapp.gui.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivity;
import com.talvetra.honeyapp.gui.fragments.HoneyNetworkDetailFragment;
import com.talvetra.molive.account.UserManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoneyNetworkCheckActivity extends BaseHoneyLifeHoldActivity {
    TextView mNetworkCheckTipTv;
    TextView mNetworkCheckTv;
    TextView mShowDetailTv;
    ProgressBar mProgressBar;

    HoneyNetworkDetailFragment mHoneyNetworkDetailFragment;

    /**
     * Created in initViews and set to null in onDestroy; every request method reads it into a
     * local and treats null as a cancelled check.
     */
    OkHttpClient mClient;
    String[] downloadUrls = new String[]{"https://media.example/video/38/CE/38CEED7D-1475-5AA2-1E1C-ACD48C216FEB20170914_L.jpg", "https://media.example/video/38/CE/38CEED7D-1475-5AA2-1E1C-ACD48C216FEB20170914_L.webp", "https://media.example/video/E8/B6/E8B6395E-152E-3688-10CE-459A390A305F20170911.mp4"};
    String[] domains = new String[]{"api.app.example", "hd.app.example", "m.app.example", "passport.app.example"};
    String api = "https://www.baidu.com";
    /**
     * Report shared by the worker thread, which fills it, and the UI thread, which reads it; the
     * detail link that reads it only becomes visible after CHECK_OVER, which is posted once every
     * section is written.
     */
    JSONObject mRoot = new JSONObject();
    private static final int CHECKING = 0;
    private static final int CHECK_OVER = 1;
    /**
     * Grows by 25 on each CHECKING message; startCheckNetwork posts three, so the bar reaches 25,
     * 50 and then 75 of the max of 100.
     */
    int progress = 0;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == CHECK_OVER) {
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                if (mNetworkCheckTipTv.getVisibility() == View.VISIBLE) {
                    mNetworkCheckTipTv.setVisibility(View.INVISIBLE);
                }
                mShowDetailTv.setVisibility(View.VISIBLE);
            } else if (msg.what == CHECKING) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if (mNetworkCheckTipTv.getVisibility() != View.VISIBLE) {
                    mNetworkCheckTipTv.setVisibility(View.VISIBLE);
                }
                // Progress is cumulative for the activity's lifetime and is never reset, which
                // relies on the check button being disabled after its first click.
                progress += 25;
                mProgressBar.setProgress(progress);
                // The tip text arrives as msg.obj, the string resource resolved on the worker
                // thread.
                mNetworkCheckTipTv.setText((String) msg.obj);
            }
            return true;
        }
    });

    @Override
    protected void initViews() {
        getToolbar().setTitle(getString(R.string.honey_setting_network_check_tip));
        mClient = new OkHttpClient();
        mNetworkCheckTipTv = (TextView) findViewById(R.id.network_check_tip_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.network_check_process_bar);
        mNetworkCheckTv = (TextView) findViewById(R.id.network_check_tv);
        mShowDetailTv = (TextView) findViewById(R.id.show_detail_tv);
        mProgressBar.setMax(100);
    }

    @Override
    protected void initEvents() {
        mNetworkCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the check starts so a second click cannot start a
                // second worker writing into mRoot.
                mNetworkCheckTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_network_check_btn_disable));
                mNetworkCheckTv.setClickable(false);
                startCheckNetwork();
            }
        });
        mShowDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailFragment();
            }
        });
    }

    private void showDetailFragment() {
        if (mHoneyNetworkDetailFragment == null) {
            mHoneyNetworkDetailFragment = new HoneyNetworkDetailFragment();
        }
        // The fragment is reused across clicks, and its content is refreshed from mRoot each time
        // it is shown.
        mHoneyNetworkDetailFragment.setContent(mRoot.toString());
        mHoneyNetworkDetailFragment.show(getSupportFragmentManager(), "HoneyNetworkDetailFragment");
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_network_check_layout;
    }

    @Override
    protected void doLoadMore() {

    }

    /**
     * 网络检测过程中，我们分下面几个步骤：
     * 1、api：请求百度，看看能否连通
     * 2、联网：记录ip、dns、版本、网络类型和用户id
     * 3、下载：一张大图，一个webp，一个小视频，记录各自的下载耗时
     * 4、解析域名：解析各个域名的ip
     */
    private void startCheckNetwork() {
        ThreadManager.getExecutor(ThreadManager.ExecutorType.INNER).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendMessage(Message.obtain(handler, CHECKING, getString(R.string.honey_network_detail_tip)));
                    connectBaidu();
                    handler.sendMessage(Message.obtain(handler, CHECKING, getString(R.string.honey_network_detail_tip1)));
                    checkNetwork();
                    handler.sendMessage(Message.obtain(handler, CHECKING, getString(R.string.honey_network_detail_tip2)));
                    download();
                    AnalyseDomain();
                    // Only reached if no section throws; a JSONException skips CHECK_OVER, leaving
                    // the progress views up and the detail link hidden.
                    handler.sendEmptyMessage(CHECK_OVER);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Fills the top-level ip, dns, version, network and userid keys straight from DeviceInfoUtil
     * and UserManager; no request is made here.
     */
    private void checkNetwork() throws JSONException {
        mRoot.put("ip", DeviceInfoUtil.getIpAddress());
        mRoot.put("dns", DeviceInfoUtil.getDnsServer());
        mRoot.put("version", DeviceInfoUtil.getAppVersion());
        mRoot.put("network", DeviceInfoUtil.getNetworkType());
        mRoot.put("userid", UserManager.getInstance().getUserId());
    }

    /**
     * Writes a one-element "api" array. A completed call gives status 1 or 0 from isSuccessful,
     * and an IOException (including the null-client case) gives status 0 with the disconnect
     * message. The recorded url is a fixed string and does not depend on the URL actually
     * requested.
     */
    private void connectBaidu() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject msg = new JSONObject();
        try {
            Request request = new Request.Builder().url(api).build();
            OkHttpClient client = mClient;
            if (client == null) {
                throw new IOException("Canceled");
            }
            Response response = client.newCall(request).execute();
            // status is 1 and error is "-" only when response.isSuccessful() is true. Otherwise status is 0
            // with the disconnect message.
            msg.put("status", response.isSuccessful() ? 1 : 0);
            msg.put("url", "https://api.app.example");
            msg.put("error", response.isSuccessful() ? "-" : "似乎已经与网络断开了连接");
            // Closing the response releases its connection; the body is never read because only
            // the status matters.
            response.close();
            jsonArray.put(msg);
        } catch (IOException e) {
            msg.put("status", 0);
            msg.put("url", "https://api.app.example");
            msg.put("error", "似乎已经与网络断开了连接");
            jsonArray.put(msg);
        }
        mRoot.put("api", jsonArray);
    }

    /**
     * Fetches each URL in downloadUrls sequentially and adds one entry per URL to the "download"
     * array, in the same order, whether it succeeds or fails.
     */
    private void download() throws JSONException {
        long start = 0;
        long end = 0;

        JSONArray downloadJson = new JSONArray();
        for (String downloadUrl : downloadUrls) {
            JSONObject msg = new JSONObject();
            int statuscode = 0;
            try {
                // Timing starts before the request is built, so it covers connection, headers and
                // the full body read.
                start = System.currentTimeMillis();
                Request request = new Request.Builder().url(downloadUrl).build();
                OkHttpClient client = mClient;
                if (client == null) {
                    throw new IOException("Canceled");
                }
                Response response = client.newCall(request).execute();
                try {
                    InputStream in = response.body().byteStream();
                    byte[] buf = new byte[8192];
                    // The body is drained into a discarded buffer purely so that the measured time
                    // includes the whole transfer.
                    while (in.read(buf) != -1) {
                    }
                } finally {
                    response.close();
                }
                //结束时间
                end = System.currentTimeMillis();
                // code() and header() read already-received headers, so calling them after close
                // is still valid.
                statuscode = response.code();
                // The header is null when the server sends no length; org.json's put with a null
                // value removes the key, so that entry then has no size.
                String size = response.header("content-length");
                msg.put("size", size);
                // Elapsed milliseconds are converted to seconds as a float; for example, 2500 ms
                // is stored as 2.5.
                msg.put("time", (end - start) / 1000f);
                msg.put("url", downloadUrl);
                msg.put("statuscode", statuscode);
                downloadJson.put(msg);
            } catch (IOException e) {
                // A failure still records how long it took before failing, with size 0 and
                // statuscode -1 marking it apart from real HTTP codes.
                end = System.currentTimeMillis();
                msg.put("size", 0);
                msg.put("time", (end - start) / 1000f);
                msg.put("url", downloadUrl);
                msg.put("statuscode", -1);
                downloadJson.put(msg);
            }
        }

        mRoot.put("download", downloadJson);
    }

    /**
     * Resolves each host in domains with a blocking DNS lookup and records the first address
     * returned; a host that cannot be resolved gets an empty ip but still keeps its entry.
     */
    private void AnalyseDomain() throws JSONException {
        JSONArray domainJson = new JSONArray();
        for (String domain : domains) {
            JSONObject msg = new JSONObject();
            try {
                InetAddress address = InetAddress.getByName(domain);
                String ip = address.getHostAddress();
                msg.put("ip", ip);
                msg.put("host", domain);
            } catch (UnknownHostException e1) {
                msg.put("ip", "");
                msg.put("host", domain);
            }
            domainJson.put(msg);
        }
        mRoot.put("domain", domainJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the dispatcher aborts the current call with an IOException, which the running
        // step records as a failure; the null client then makes every later step fail at once.
        mClient.dispatcher().cancelAll();
        mClient = null;
    }
}
