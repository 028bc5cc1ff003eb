/*
 * Holds a single process-wide HttpRequester behind a lazily created singleton. setHttpRequester
 * must be called before getHttpRequester, which otherwise throws IllegalArgumentException.
 */
package talvetra.com.mklibrary.core.http;

public class HttpRequestManager {

    private static HttpRequestManager instance;

    private HttpRequester httpRequester;

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    private HttpRequestManager() {
    }

    public void setHttpRequester(HttpRequester httpRequester){
        this.httpRequester = httpRequester;
    }

    public HttpRequester getHttpRequester(){
        if (httpRequester == null){
            throw new IllegalArgumentException("请初始化IHttpRequester");
        }

        return httpRequester;
    }
}
