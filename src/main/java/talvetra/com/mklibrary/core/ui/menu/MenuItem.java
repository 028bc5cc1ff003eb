package talvetra.com.mklibrary.core.ui.menu;

import java.io.Serializable;

/**
 * An entry of a web page's menu: its text and the page function called when it is chosen.
 */
public class MenuItem implements Serializable {

    public String title;
    public String callback;

    public MenuItem(String title, String callback) {
        this.title = title;
        this.callback = callback;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MenuItem)) {
            return false;
        }
        MenuItem other = (MenuItem) o;
        return (title == null ? other.title == null : title.equals(other.title))
                && (callback == null ? other.callback == null : callback.equals(other.callback));
    }

    @Override
    public int hashCode() {
        return (title == null ? 0 : title.hashCode()) * 31 + (callback == null ? 0 : callback.hashCode());
    }
}
