/*
 * A FrameLayout that builds its own children in code. It adds a full-size MKWebView and, above it,
 * a full-size ImageView placeholder that starts hidden. All four constructors pass through
 * setupChildViews.
 */
package talvetra.com.mklibrary.core.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 对WebView封装的相关控件，代码和xml分割开
 */
public class MKWebViewLayout extends FrameLayout {

    private MKWebView webView;
    private ImageView placeholderView;

    public MKWebViewLayout(Context context) {
        super(context);
        setupChildViews(context);
    }

    public MKWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildViews(context);
    }

    public MKWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupChildViews(context);
    }

    @TargetApi(21)
    public MKWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupChildViews(context);
    }

    private void setupChildViews(Context pContext) {
        webView = new MKWebView(pContext);
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first, so it is drawn beneath the placeholder.
        addView(webView, webViewParams);

        LayoutParams placeholderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        placeholderView = new ImageView(pContext);
        placeholderView.setScaleType(ImageView.ScaleType.CENTER);
        // Returning false leaves the touch unconsumed by this listener.
        placeholderView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        addView(placeholderView, placeholderParams);
        // While GONE, the placeholder neither draws nor receives touches until it is shown.
        placeholderView.setVisibility(View.GONE);

    }
}
