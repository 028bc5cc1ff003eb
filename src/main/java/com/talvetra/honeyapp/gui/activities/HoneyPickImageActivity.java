/*
 * Picks one image from the camera or the gallery, crops it to a square with ImageCropFragment, and
 * returns the cropped file path to the caller. initDatas chooses the source from the KEY_CAMERA
 * extra and launches the matching activity for a result. onActivityResult resolves the result to a
 * file path and calls gotoCrop, which places a configured crop fragment in the layout. The ok
 * button asks that fragment to crop, and the fragment reports back through onCropImageFinish,
 * which maps its result type to an activity result and finishes.
 */
package com.talvetra.honeyapp.gui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talvetra.framework.permission.PermissionType;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.framework.view.feedback.MessageToaster;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.IdGenerator;
import com.talvetra.honeyapp.foundation.util.DateFormatter;
import com.talvetra.honeyapp.gui.BaseHoneyLifeHoldActivityWithDarkTheme;
import com.talvetra.honeyapp.gui.fragments.ImageCropFragment;
import com.talvetra.honeyapp.statistic.event.EventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class HoneyPickImageActivity extends BaseHoneyLifeHoldActivityWithDarkTheme implements ImageCropFragment.CropResultListener{
    public static String KEY_CAMERA = "choose_camera";
    public static final String KEY_SELECT_IMAGE_PATH = "select_images_path";
    /**
     * Request codes for this activity's own startActivityForResult calls; they are separate from
     * the ACTIVITY_RESULT codes below, which are result codes returned to the caller, so the
     * shared value 1001 does not clash.
     */
    static final int REQUEST_CODE_CAMERA = 1001;
    static final int REQUEST_CODE_IMAGE = REQUEST_CODE_CAMERA + 1;
    public static final int ACT_RES_LOCAL_PHOTOS = REQUEST_CODE_CAMERA + 2;

    public static final int ACTIVITY_RESULT_CROP_ERROR = 1000;
    public static final int ACTIVITY_RESULT_SAVE_ERROR = 1001;
    public static final int ACTIVITY_RESULT_IMAGE_LOAD_ERROR = 1002;
    public static final int ACTIVITY_RESULT_SIZE_ERROR = 1003;
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the camera
     * writes to this file and the result does not carry its path.
     */
    String cameraSavePath;
    /**
     * Replaced with a fresh fragment in gotoCrop; until then the ok button talks to this
     * unattached instance.
     */
    ImageCropFragment cropFragment = new ImageCropFragment();
    Button cancelBtn;
    Button okBtn;
    RelativeLayout cropLayout;

    @Override
    protected void initViews() {
        cancelBtn = (Button) findViewById(R.id.imagefactory_btn1);
        okBtn = (Button) findViewById(R.id.imagefactory_btn2);
        cropLayout = (RelativeLayout) findViewById(R.id.crop_layout);

        getToolbarHelper().setBackgroundColor(Color.BLACK);
        getToolbarHelper().setTitle("");
        getToolbarHelper().setNavigationIcon(R.drawable.honey_icon_back);
    }

    @Override
    protected void initEvents() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                HoneyPickImageActivity.this.finish();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A false return means the crop could not proceed; the toast shows
                // StorageDirs.maxDuration formatted into the size message, the same value passed
                // as the crop's minimum size.
                if (!cropFragment.cropImage()) {
                    MessageToaster.showToast(String.format(DeviceInfoUtil.getString(R.string.cropimage_error_poster_size2),
                            Integer.valueOf(StorageDirs.maxDuration)));
                }

            }
        });
    }

    @Override
    protected void initDatas() {
        boolean camera = getIntent().getBooleanExtra(KEY_CAMERA, false);
        if (camera) {

            // The camera intent is only built inside the grant callback, so the temp file path is
            // only chosen once permission has been handled.
            PermissionType.CAMERA.setGrantCallback(new PermissionType.GrantCallback() {
                @Override
                public void onResult(boolean manualGrant, boolean hasBeenDenied) throws Exception {
                    String tmpFilePath = getCameraFileName();
                    File file = new File(StorageDirs.getTempDir(), tmpFilePath);
                    cameraSavePath = file.getAbsolutePath();
                    Intent intent = DeviceInfoUtil.createCameraIntent(file);
                    try {
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
                    } catch (SecurityException e) {
                        // A SecurityException at launch is routed to the same denial handling as a
                        // refused permission.
                        onDenied(PermissionType.CAMERA.getRequestCode());
                    }
                }
            }).requestPermission(thisActivity());

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            } catch (Exception e) {
                // If no gallery activity can be started, the exception is reported and the
                // activity stays open with nothing to crop.
                EventReporter.getInstance().reportException(e);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.honey_activity_image_pick;
    }

    @Override
    protected void doLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                try {
                    // An empty or null cursor leaves the activity open without starting the crop.
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        gotoCrop(path);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
                gotoCrop(cameraSavePath);
            } else {
                finish();
            }
        } catch (Exception e) {
            MessageToaster.showToastRes(R.string.honey_access_file_failed);
            finish();
        }
    }

    /**
     * Builds a new crop fragment with a 1:1 aspect ratio, a minimum size of
     * StorageDirs.maxDuration and an output file named with eight random characters plus ".jpg" in
     * the temp storage. If no temp file can be obtained, it stops after the toast; the crop layout
     * has already been made visible, but no fragment is placed in it.
     */
    private void gotoCrop(String filePath) {
        cropLayout.setVisibility(View.VISIBLE);
        cropFragment = new ImageCropFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ORIGINAL_BITMAP_URI", DeviceInfoUtil.getUriForFile(new File(filePath)));
        String avatorGUID = IdGenerator.randomString(8) + ".jpg";
        File file = StorageDirs.getTempFile(avatorGUID);
        if(file == null){
            MessageToaster.showToastRes(R.string.honey_access_file_failed);
            return ;
        }
        bundle.putString("KEY_OUT_FILE_PATH", file.getAbsolutePath());
        bundle.putInt("KEY_ASPECT_X", 1);
        bundle.putInt("KEY_ASPECT_Y", 1);
        bundle.putInt("KEY_MIN_SIZE", StorageDirs.maxDuration);
        cropFragment.setArguments(bundle);

        // commitAllowingStateLoss is used because this can run from onActivityResult, before the
        // activity's state is restored for commits.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, cropFragment).commitAllowingStateLoss();


    }

    /**
     * Produces a name of the form "honey_<formatted date>_<random UUID>.jpg_", so two captures
     * never share a file.
     */
    private String getCameraFileName() {
        StringBuilder sb = new StringBuilder();
        String date = DateFormatter.format(new Date());
        sb.append("honey_").append(date).append("_").append(UUID.randomUUID()).append("").append(".jpg_");
        return sb.toString();
    }

    @Override
    public void onCropImageFinish(final int resultType, final String cropFile) {
        ThreadManager.getMainPoster().post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    if (resultType == 0) {
                        finshAfterCropImage(cropFile);
                    } else if (resultType == 1) {
                        setResult(ACTIVITY_RESULT_CROP_ERROR);
                        finish();
                    } else if (resultType == 2) {
                        setResult(ACTIVITY_RESULT_SIZE_ERROR);
                        finish();
                    } else if (resultType == ACTIVITY_RESULT_SAVE_ERROR) {
                        setResult(ACTIVITY_RESULT_SAVE_ERROR);
                        finish();
                    } else if (resultType == ACTIVITY_RESULT_IMAGE_LOAD_ERROR) {
                        setResult(ACTIVITY_RESULT_IMAGE_LOAD_ERROR);
                        finish();
                    } else if (resultType == 0) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * The path is wrapped in a one-element list under KEY_SELECT_IMAGE_PATH, so the caller reads a
     * list even for a single image.
     */
    private void finshAfterCropImage(String file_path) {
        Intent intent = new Intent();
        ArrayList<String> tmpList = new ArrayList<>();
        tmpList.add(file_path);
        intent.putStringArrayListExtra(HoneyPickImageActivity.KEY_SELECT_IMAGE_PATH, tmpList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
