package talvetra.com.mklibrary.core.base.webview;

/**
 * url拦截器
 */
public interface UrlInterceptor {

    /**
     * url拦截器
     *
     * @param url
     * @return
     */
    boolean shouldOverrideUrl(String url);

    /**
     * 拦截请求
     *
     * @param url
     * @return
     */
    boolean shouldInterceptRequest(String url);
}
