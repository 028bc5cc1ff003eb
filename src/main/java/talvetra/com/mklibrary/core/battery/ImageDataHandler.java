/*
 * Answers the getImageData call from page script by reading cid, url and an optional callback
 * name, asking the shared ImageLoaderManager for the picture, and replying through invokeCallback.
 * A reply with empty data is sent from onLoadStart and another with the JPEG bytes in Base64 from
 * onLoadComplete. Both replies carry the same cid, so the page can match them to its request.
 */
package talvetra.com.mklibrary.core.battery;

import android.graphics.Bitmap;
import android.util.Base64;

import talvetra.com.mklibrary.core.base.image.ImageLoadListener;
import talvetra.com.mklibrary.core.base.image.ImageLoaderManager;
import talvetra.com.mklibrary.core.base.ui.MKWebView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 getImageData: 加载图片并以 Base64 JPEG 回调
 */

public class ImageDataHandler extends JsHandler {

    public ImageDataHandler(MKWebView webView) {
        super(webView);
    }

    @Override
    protected boolean handle(String ns, String method, JSONObject data) throws Exception {
        // Only getImageData is claimed here; any other method name falls through to return false,
        // marking it as not handled by this class.
        switch (method) {

            case "getImageData": {
                fetchImageBase64(data);
                return true;
            }

            default:
                break;
        }
        return false;
    }


    private void fetchImageBase64(JSONObject obj) throws JSONException {

        // getString throws JSONException when cid or url is missing, and that exception leaves
        // handle; callback uses optString and does not throw when absent.
        final String cid = obj.getString("cid");
        String url = obj.getString("url");
        final String imgdata_callback = obj.optString("callback");

        ImageLoaderManager.getInstance().loadImageWithCallback(url, 0, new ImageLoadListener() {
            @Override
            public void onLoadStart(String url) {
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("cid", cid);
                    dataJson.put("data", "");
                    invokeCallback(imgdata_callback, dataJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadComplete(String url, Bitmap bitmap) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail, and NO_WRAP keeps the Base64 text on one line
                // so it sits in a JSON string without line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String base64Bitmap = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("cid", cid);
                    dataJson.put("data", base64Bitmap);
                    invokeCallback(imgdata_callback, dataJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Progress is ignored, so the page only ever gets the start and completion replies.
            @Override
            public void onLoadProgress(String url, int cur, int sum) {

            }
        });
    }

}
