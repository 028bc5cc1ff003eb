/*
 * Record passed to HttpCallbackInterface's request and response callbacks. It has public fields
 * for request URL, header and key, the response header and a result code, plus new-URL and
 * new-header slots for a callback to replace the request; the package-private accessors just read
 * or write those fields.
 */
package tv.danmaku.ijk.media.momoplayer.cache;

public class WBHttpCallbackInfo {
    public String mRequestUrl;
    public String mRequestHeader;
    public String mRequestKey;
    public String mResponseHeader;
    int mCachetype;

    public int mResult;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        this.mResult = result;
    }

    public String mNewRequestUrl;
    public String mNewRequestHeader;


    String getRequestUrl() {
        return mRequestUrl;
    }

    String getRequestHeader() {
        return mRequestHeader;
    }

    String getRequestKey() {
        return mRequestKey;
    }

    String getResponseString() {
        return mResponseHeader;
    }

    /**
     * 允许客户端修改之前的请求
     **/
    void setNewRequestUrl(String str) {
        mNewRequestUrl = str;
    }

    void setNewRequetsHeader(String str) {
        mNewRequestHeader = str;
    }

    int getCacheType() {
        return mCachetype;
    }
}
