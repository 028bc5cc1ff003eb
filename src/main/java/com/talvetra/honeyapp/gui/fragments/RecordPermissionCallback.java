/*
 * Permission GrantCallback that hands both result flags, together with the RecordFragment$19
 * object stored at creation, to the static access$6500.
 */
package com.talvetra.honeyapp.gui.fragments;

import com.talvetra.framework.permission.PermissionType;

final class RecordPermissionCallback implements PermissionType.GrantCallback {

    private final RecordFragment$19 fragment;

    /**
     * Private, so create is the only way to get one, and each call to create returns a new
     * callback.
     */
    private RecordPermissionCallback(RecordFragment$19 fragment) {
        this.fragment = fragment;
    }

    /**
     * Create a PermissionType.GrantCallback.
     *
     * @param fragment the object to call back
     * @return PermissionType.GrantCallback
     */
    public static PermissionType.GrantCallback create(RecordFragment$19 fragment) {
        return new RecordPermissionCallback(fragment);
    }

    @Override
    public void onResult(boolean result, boolean forever) throws Exception {
        // Nothing is caught here, so any Exception from access$6500 propagates to whoever invokes
        // onResult.
        RecordFragment$19.access$6500(fragment, result, forever);
    }
}
