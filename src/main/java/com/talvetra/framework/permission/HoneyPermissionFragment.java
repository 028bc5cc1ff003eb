package com.talvetra.framework.permission;

import android.support.v4.app.Fragment;

/**
 * Base of every fragment screen. A fragment registers on a PermissionType (addFragment) to wait
 * for it; its activity asks for the permission and calls onGranted / onDenied here with the type's
 * request code.
 */
public abstract class HoneyPermissionFragment extends Fragment {

    public HoneyPermissionActivity getPermissionActivity() {
        return (HoneyPermissionActivity) getActivity();
    }

    public void onGranted(int requestCode) {
    }

    public void onDenied(int requestCode) {
    }
}
