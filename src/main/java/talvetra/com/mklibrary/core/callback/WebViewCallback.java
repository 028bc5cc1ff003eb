package talvetra.com.mklibrary.core.callback;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The answer to a request a web page made; holds its web view weakly, so a closed page is not kept
 * alive by a pending request.
 */
public abstract class WebViewCallback<T> {

    private final WeakReference<T> target;

    public WebViewCallback(T target) {
        this.target = new WeakReference<>(target);
    }

    /** The web view, or null once it is gone. */
    public T getTarget() {
        return target.get();
    }

    public abstract void onSuccess(JSONObject data);

    public abstract void onFailure(String errorMsg);
}
