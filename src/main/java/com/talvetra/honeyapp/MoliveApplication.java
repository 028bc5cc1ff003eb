/*
 * ContextWrapper around the Application that forwards lifecycle events to the AppManager
 * singleton. Create, attach and terminate are forwarded only in the main process, while low-memory
 * events are forwarded in every process. On create it calls onAppCreate before init, passing honey
 * mode and Flags.enabled as the debug flag.
 */
package com.talvetra.honeyapp;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.talvetra.framework.utils.Flags;
import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;

public class MoliveApplication extends ContextWrapper {
    protected TaggedLogger log = new TaggedLogger("MoliveApplication");

    public MoliveApplication() {
        super(DeviceInfoUtil.getAppContext());
    }

    public MoliveApplication(Application base) {
        super(base);
    }

    /**
     * Casts the base context, so it relies on the base being an Application.
     */
    public Application getApplication() {
        return (Application) getBaseContext();
    }
    
    /**
     * onAppCreate must come first so the launch time and lifecycle listener are in place before
     * init starts services.
     */
    public void onCreate() {
        if(DeviceInfoUtil.isMainProcess(getApplication())){
            AppManager.getInstance().onAppCreate(getApplication());
            AppManager.getInstance().init(getApplication(),AppManager.MODE_HONEY,Flags.enabled);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if(DeviceInfoUtil.isMainProcess(getApplication())){
            AppManager.getInstance().onAttachBaseContext(base);
        }
    }
    
    public void onLowMemory() {
        log.debug("onLowMemory!!!!!!!!!!!!!!!!!");
        AppManager.getInstance().onLowMemory();
    }
    
    /**
     * Shuts down ThreadManager's threads only after AppManager has released its Application.
     */
    public void onTerminate() {
        if(DeviceInfoUtil.isMainProcess(getApplication())){
            AppManager.getInstance().onTerminate();
            ThreadManager.shutdownAll();
        }
    }
}
