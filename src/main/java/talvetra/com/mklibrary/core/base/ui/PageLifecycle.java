package talvetra.com.mklibrary.core.base.ui;

/**
 * Told of a web fragment's page life: set up with its name, then paused, resumed and destroyed.
 */
public interface PageLifecycle {

    void init(String pageName, String extra);

    void pause();

    void resume();

    void destroy();
}
