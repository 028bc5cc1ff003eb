package talvetra.com.mklibrary.core.battery;

import talvetra.com.mklibrary.core.ui.UIBundle;

/**
 * The screen side of a web page's UI requests.
 */
public class WebUiHost {

    /** What a web page may ask of the screen that shows it. */
    public interface WebUiCallback {
        void uiRefreshUI(UIBundle bundle);

        void uiSetTitle(String title);

        void uiShowHeaderBar(boolean show);

        void uiOnOpenNewPage();

        /** 2: close every page; 3: close every other page; else: close this one. */
        void uiCloseByType(int type);
    }
}
