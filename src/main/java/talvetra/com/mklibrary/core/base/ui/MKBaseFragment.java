/*
 * A fragment that inflates a web view layout, finds the MKWebView in it and forwards its pause,
 * resume and destroy events to an optional PageLifecycle. A subclass creates that listener, which
 * is then initialised with the page name.
 */
package talvetra.com.mklibrary.core.base.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talvetra.com.mklibrary.R;

/**Fragment基类
 *
 */
public class MKBaseFragment extends Fragment {
    private static final String TAG = MKBaseFragment.class.getSimpleName();
    private PageLifecycle pageListener;
    protected MKWebView webView;

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.mk_default_webview_fragment;
    }

    protected String getPageName() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View contentView = inflater.inflate(getLayoutId(),container,false);
        initViews(contentView);
        return contentView;
    }


    protected void initViews(View contentView) {
        // The layout must contain an MKWebView with this id; the result is cast without a check.
        webView = (MKWebView) contentView.findViewById(R.id.main_mk_webview);
        pageListener = createPageListener();
        if (pageListener != null) {
            pageListener.init(getPageName(), "");
        }
    }

    /**
     * Returns null by default, and every lifecycle forwarding step is then skipped.
     */
    protected PageLifecycle createPageListener() {
        return null;
    }

    @Override
    public void onDestroy() {
        if (pageListener != null) {
            pageListener.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageListener != null) {
            pageListener.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageListener != null) {
            pageListener.resume();
        }
    }


}
