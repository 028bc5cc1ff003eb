/*
 * Models runtime-permission groups, each tying a request code and a denial-tip string resource to
 * its manifest permissions. Each constant is one process-wide instance, so its callback, flags and
 * fragment list are shared by every caller. builder() chains types, and request() asks for each
 * one through PermissionDispatcher. fromRequestCode maps a returned code back to its type, and
 * invokeCallback reports the stored flags before reset clears the per-request state.
 */
package com.talvetra.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.talvetra.framework.R;
import com.talvetra.framework.utils.PermissionDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public enum PermissionType {
    /**
     * The nine codes are distinct, 1 to 9, so fromRequestCode matches at most one constant.
     */
    STORAGE(1, R.string.honey_permission_deny_storage,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(8, R.string.honey_permission_deny_camera_microphone,Manifest.permission.CAMERA),
    MICROPHONE(2, R.string.honey_permission_deny_microphone,Manifest.permission.RECORD_AUDIO),
    PHONE_CALL(3, R.string.honey_permission_deny_phone_call, Manifest.permission.CALL_PHONE),
    LOCATION(4, R.string.honey_permission_deny_location, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    MESSAGE(5, R.string.honey_permission_deny_message,Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS),
    CONTACT(6, R.string.honey_permission_deny_contacts,Manifest.permission.READ_CONTACTS),
    INTERNET(7, R.string.honey_permission_deny_network,Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE),
    PHONE_STATE(9, R.string.honey_permission_deny_phone_state,Manifest.permission.READ_PHONE_STATE);

    private int tipsOnDeny = R.string.honey_permission_deny_default;

    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public int getTipsOnDeny(){
        return tipsOnDeny;
    }

    private GrantCallback grantCallback;

    /**
     * Blocks a second requestPermission while one is pending; only setChecking clears it, and
     * reset does not.
     */
    private boolean checking = false;

    private boolean manualGrant = false;

    /**
     * reset leaves this set, so it carries into later callbacks until setHasBeenDenied changes it.
     */
    private boolean hasBeenDenied = false;

    private static final String PERMISSION_DIR = "/permission";

    /**
     * Linear scan; returns null for a code that no constant has, such as 0 or 10.
     */
    public static PermissionType fromRequestCode(int requestCode){
        for(PermissionType permissionType : values()){
            if(requestCode == permissionType.getRequestCode()){
                return permissionType;
            }
        }
        return null;
    }

    /**
     * Only MICROPHONE acts, deleting the path PERMISSION_DIR under the external storage root if it
     * exists; other types do nothing, and the activity argument is unused.
     */
    public void clearPermissionCache(Activity c) throws Exception{
        switch (this){
            case MICROPHONE:
                String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() +  PERMISSION_DIR;
                File file = new File(fileDir);
                if (file.exists()) {
                    file.delete();
                }
                break;
        }
    }

    public boolean isManualGrant() {
        return manualGrant;
    }

    public void setManualGrant(boolean manualGrant) {
        this.manualGrant = manualGrant;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    private String[] permissions;

    PermissionType(int requestCode, int tipsOnDeny, String... permission) {
        this.requestCode = requestCode;
        this.permissions = permission;
        this.tipsOnDeny = tipsOnDeny;
    }
    
    PermissionType(int requestCode, String... permission) {
        this.requestCode = requestCode;
        this.permissions = permission;
    }

    public static PermissionBuilder builder(){
        return new PermissionBuilder();
    }

    public static class PermissionBuilder{
        private List<PermissionType> checkers = new ArrayList<>();

        public PermissionBuilder add(PermissionType checker){
            checkers.add(checker);
            return this;
        }

        /**
         * Binds to the last added type only and is dropped when none was added:
         * add(CAMERA).add(MICROPHONE).onGranted(cb) gives cb to MICROPHONE alone.
         */
        public PermissionBuilder onGranted(GrantCallback onGranted){
            if(!checkers.isEmpty()){
                checkers.get(checkers.size()-1).setGrantCallback(onGranted);
            }
            return this;
        }
        
        public void request(HoneyPermissionActivity activity){
            for(PermissionType checker : checkers){
                checker.requestPermission(activity);
            }
        }
    }

    /**
     * Shared by every screen that uses this type and emptied by reset.
     */
    private List<HoneyPermissionFragment> fragments = new ArrayList<>();

    public void addFragment(HoneyPermissionFragment fragment){
        fragments.add(fragment);
        //每次add之后不论是否checking都清理缓存
        try {
            clearPermissionCache(fragment.getPermissionActivity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A fragment that starts waiting on a screen already up (a page turned to) is asked for next.
        final HoneyPermissionActivity activity = fragment.getPermissionActivity();
        if (fragment.isResumed() && activity != null) {
            // Posting defers requestPendingPermissions until the current call has returned.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(activity::requestPendingPermissions);
        }
    }

    /**
     * Calls while checking is true return silently, so a type is requested once until
     * setChecking(false).
     */
    public void requestPermission(final HoneyPermissionActivity activity){
        if (!checking) {

            setChecking(true);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            PermissionDispatcher.requestPermissions(activity, requestCode,activity,permissions);
        }
    }

    public List<HoneyPermissionFragment> getFragments() {
        return fragments;
    }

    /**
     * Opens the system app-details screen for this app through a package: URI.
     */
    public static void openAppSettings(Context context){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * isGranted receives manualGrant; an exception thrown here propagates out of invokeCallback.
     */
    public interface GrantCallback {
        public void onResult(boolean isGranted, boolean hasBeenDenied) throws Exception;
    }

    public PermissionType setGrantCallback(GrantCallback grantCallBack) {
        this.grantCallback = grantCallBack;
        return this;
    }

    /**
     * Clears fragments, callback and manualGrant, but not checking or hasBeenDenied.
     */
    public void reset(){
        fragments.clear();
        grantCallback = null;
        setManualGrant(false);
    }

    /**
     * If onResult throws, reset is skipped and the callback, fragments and grant flag remain.
     */
    public void invokeCallback() throws Exception{
        if(grantCallback != null){
            grantCallback.onResult(manualGrant, hasBeenDenied);
        }
        reset();
    }

    public boolean isHasBeenDenied() {
        return hasBeenDenied;
    }

    public void setHasBeenDenied(boolean hasBeenDenied) {
        this.hasBeenDenied = hasBeenDenied;
    }
}
