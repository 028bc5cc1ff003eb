/*
 * Loads a picture from a content URI into an ImageCropView, lets the user rotate and crop it,
 * writes the crop to a file, and reports the outcome to the host activity through
 * CropResultListener. onCreateView reads the arguments, which starts a background load. That load
 * copies the URI to a temp file, decodes it within maxWidth by maxHeight, checks it against
 * minSize and posts it back to the main thread. rotateImage and saveBitmap share croppedBitmap and
 * the lock, so the bitmap swap and the file write run one at a time. cropImage replaces
 * croppedBitmap with the view's crop and starts SaveTask, which reports success only after the
 * media scanner has handled the file.
 */
package com.talvetra.honeyapp.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.framework.utils.thread.ThreadManager;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.R;
import com.talvetra.honeyapp.StorageDirs;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.FileUtils;
import com.talvetra.honeyapp.gui.BaseDialogLifeHoldFragment;
import com.talvetra.honeyapp.gui.views.HoneyLoadingDialog;
import com.talvetra.molive.gui.common.view.dialog.LoadingDialog;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageCropFragment extends BaseDialogLifeHoldFragment {

    /**
     * Keys of the arguments Bundle read by readArguments; the fragment must be created with an
     * arguments Bundle, because readArguments dereferences it directly.
     */
    public static final String originalUriKey       ="KEY_ORIGINAL_BITMAP_URI";
    public static final String outFilePathKey       ="KEY_OUT_FILE_PATH";
    public static final String aspectXKey           ="KEY_ASPECT_X";
    public static final String aspectYKey           ="KEY_ASPECT_Y";
    public static final String scaleKey             ="KEY_SCALE";
    public static final String saveQualityKey       ="KEY_SAVE_QUALITY";
    public static final String maxWidthKey          ="KEY_MAX_WIDTH";
    public static final String maxHeightKey         ="KEY_MAX_HEIGHT";
    public static final String minSizeKey           ="KEY_MIN_SIZE";
    public static final String compressFormatKey    ="KEY_COMPRESS_FORMAT";

    /**
     * Values for compressFormatKey; saveBitmap writes JPEG only for FORMAT_JPEG and writes PNG for
     * any other value.
     */
    public static final int FORMAT_JPEG             = 0;
    public static final int FORMAT_PNG              = 1;

    /**
     * Scratch file that the source URI is copied into before decoding; its location comes from
     * StorageDirs.getTempFile.
     */
    private static final String TEMP_FILE_NAME = "temp_img.jpg";
    private static final int DEFAULT_MAX_SIZE = 960;
    private View rootView;
    private ImageCropView cropView;
    private Bitmap croppedBitmap;
    private Uri originalUri;
    private File tempFile;
    private Context appContext;
    private String outFilePath;
    private int aspectX;
    private int aspectY;
    private boolean scaleEnabled;
    private int saveQuality;
    /**
     * Starting bounds of twice the screen width; readArguments replaces both with the argument
     * values or DEFAULT_MAX_SIZE before the first load.
     */
    private int maxHeight  = DeviceInfoUtil.getScreenWidth()*2;
    private int maxWidth = maxHeight;
    private int minSize;
    private int spareWidth;
    private int spareHeight;
    private boolean spareFlag;
    private int compressFormat;
    /**
     * Set by cropImage to block a second crop; only the zoom callback registered in initViews sets
     * it back to false.
     */
    private boolean cropping;
    /**
     * The host activity when it implements CropResultListener, otherwise null; it is cleared in
     * onDestroyView, so the null checks drop results that arrive later.
     */
    private CropResultListener resultListener;
    private TaggedLogger logger = new TaggedLogger("ImageCropFragment");

    /**
     * Result codes for onCropImageFinish. The path is the scanned file on success, null when
     * loading fails or the image is too small, and the target path when saving throws.
     */
    public interface CropResultListener {
        public static final int RESULT_SUCCESS  = 0;
        public static final int RESULT_FAILED   = 1;
        public static final int RESULT_TOO_SMALL = 2;

        void onCropImageFinish(int resultCode, String filePath);
    }

    @Override
    public void onAttach(Activity activity){
        logger.debug("onAttach");
        super.onAttach(activity);
        appContext = activity.getApplicationContext();

        // A host that does not implement the interface only gets a logged error; the fragment
        // still runs but delivers no results.
        try {
            resultListener = (CropResultListener) activity;
        } catch (ClassCastException e) {
            logger.error(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.debug("onCreateView");
        rootView = inflater.inflate(R.layout.hani_activity_image_crop, container,false);

        // readArguments must run first because it sets tempFile and starts the load; the load's
        // main-thread step cannot run until this call returns, and by then initViews has set
        // cropView.
        readArguments();
        initViews();

        return rootView;
    }

    public void readArguments() {
        Bundle bundle = getArguments();

        originalUri = (Uri) bundle.getParcelable(originalUriKey);
        outFilePath = bundle.getString(outFilePathKey);
        // Defaults are a square 1:1 aspect, quality 85, 960 px bounds and JPEG; minSize falls back
        // to StorageDirs.maxDuration.
        aspectX     = bundle.getInt(aspectXKey, 1);
        aspectY     = bundle.getInt(aspectYKey, 1);
        scaleEnabled= bundle.getBoolean(scaleKey, true);
        saveQuality = bundle.getInt(saveQualityKey, 85);
        maxWidth    = bundle.getInt(maxWidthKey, DEFAULT_MAX_SIZE);
        maxHeight   = bundle.getInt(maxHeightKey, DEFAULT_MAX_SIZE);
        compressFormat = bundle.getInt(compressFormatKey, FORMAT_JPEG);
        minSize     = bundle.getInt(minSizeKey, StorageDirs.maxDuration);

        tempFile = StorageDirs.getTempFile(TEMP_FILE_NAME);

        loadBitmap(originalUri, maxWidth, maxHeight);
    }

    public void initViews() {
        cropView    =(ImageCropView)rootView.findViewById(R.id.image);
        // This callback is what re-enables cropImage after a crop.
        cropView.setZoomRuningCallback(new ImageCropView.e_2() {
            @Override
            public void a() {
                cropping = false;
            }
        });
    }

    @Override
    public void onStart() {
        logger.debug("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        logger.debug("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        // Frees whichever bitmap croppedBitmap holds last: the loaded image, a rotated copy or the
        // crop.
        if(croppedBitmap !=null) {
            croppedBitmap.recycle();
        }
    }

    // load croppedBitmap from uri
    // if out of memory, try use smaller size
    private void loadBitmap(final Uri originalBitmapUri, final int maxWidth, final int maxHeight) {
        // Shows the loading dialog, then copies and decodes on the RIGHT_NOW executor. Each
        // outcome hides the dialog on the main thread: the display post, the too-small path inside
        // isBitmapLargeEnough, or the failure post.
        HoneyLoadingDialog.showLoading(getFragmentManager());
        ThreadManager.getExecutor(ThreadManager.ExecutorType.RIGHT_NOW).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.copyUriToFile(originalBitmapUri, tempFile, getContext());
                    // Uses the maxWidth and maxHeight parameters, not the fields, so the retry can
                    // lower them to 640.
                    croppedBitmap = BitmapUtil.decodeScaledBitmap(tempFile.getAbsolutePath(), maxWidth, maxHeight);
                    // On false, isBitmapLargeEnough has already posted RESULT_TOO_SMALL, so the
                    // image is not shown.
                    if(isBitmapLargeEnough())
                        ThreadManager.getMainPoster().post(new Runnable() {
                            @Override
                            public void run() {
                                cropView.setImageBitmap(croppedBitmap);
                                cropView.a(aspectX, aspectY);

                                HoneyLoadingDialog.hideLoading();
                            }
                        });
                } catch (Throwable t) {
                    // One retry for OutOfMemoryError. With the 960 default, the first failure
                    // reloads at 640 by 640; a second failure has maxHeight 640, which is not
                    // above 640, so it is reported as RESULT_FAILED. Bounds of 640 or less get no
                    // retry. The retry calls loadBitmap again, which shows the dialog again and
                    // submits a new task.
                    if(t instanceof OutOfMemoryError && maxHeight>640) {
                        System.gc();
                        logger.info("~~~~~~~~~~~~reload->640");
                        loadBitmap(originalBitmapUri, 640, 640);
                    }else{
                        logger.error(t);
                        ThreadManager.getMainPoster().post(new Runnable() {
                            @Override
                            public void run() {
                                HoneyLoadingDialog.hideLoading();
                                if(resultListener!=null)
                                    resultListener.onCropImageFinish(CropResultListener.RESULT_FAILED,
                                            null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Both sides must reach minSize; with minSize 200, a 960 by 150 decode fails on its height. On
     * failure this method posts the hide and RESULT_TOO_SMALL itself, so the caller only needs the
     * returned flag.
     */
    private boolean isBitmapLargeEnough() {
        int srcHeight = croppedBitmap.getHeight();
        int srcWidth  = croppedBitmap.getWidth();
        logger.info("srcHeight="+srcHeight+", srcWidth="+srcWidth);
        if(srcHeight< minSize || srcWidth< minSize) {
            ThreadManager.getMainPoster().post(new Runnable() {
                @Override
                public void run() {
                    HoneyLoadingDialog.hideLoading();
                    if(resultListener!=null)
                        resultListener.onCropImageFinish(CropResultListener.RESULT_TOO_SMALL, null);
                }
            });
            return false;
        } else {
            return true;
        }
    }


    /**
     * Rotates croppedBitmap a quarter turn off the main thread behind a LoadingDialog, then hands
     * the result to the crop view.
     */
    private class RotateTask extends AsyncTask<Object, Object, Object> {
        LoadingDialog progressDialog = null;

        public RotateTask(Activity context) {
            progressDialog = new LoadingDialog(context, R.string.running_face_detection);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Runs on the main thread after rotateImage has swapped croppedBitmap, so the view
            // receives the rotated copy.
            cropView.b();
            cropView.setImageBitmap(croppedBitmap);


            try{
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {}
        }

        @Override
        protected Object doInBackground(Object... params) {
            rotateImage();
            return null;
        }
    }

    /**
     * Starts a RotateTask, whose background step is rotateImage; it needs an attached activity,
     * because getActivity supplies the dialog's context.
     */
    public void startFaceDetection() {
        new RotateTask(getActivity()).execute();
    }

    /**
     * Running angle that only takes the values 0, 90, 180 or 270, advanced by rotateImage.
     */
    float rotation = 0;
    /**
     * Shared by rotateImage and saveBitmap so that the bitmap swap and the file write take turns.
     */
    final Lock lock = new ReentrantLock();

    public void rotateImage() {
        try {
            lock.lock();

            // Wraps at a full turn: 270 + 90 = 360 becomes 0.
            rotation += 90;
            if (rotation >= 360) rotation = 0;

            Matrix m=new Matrix();
            // createBitmap positions the output by the mapped bounds, so a 960 by 640 bitmap comes
            // out 640 by 960 regardless of the pivot.
            m.setRotate(90, 0.5f, 0.5f);
            Bitmap bitmapNew = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(),
                    m, true);
            // The new bitmap is stored before the old one is recycled, so croppedBitmap is never
            // left pointing at a recycled bitmap here.
            Bitmap bmOldCropped = croppedBitmap;
            croppedBitmap =bitmapNew;
            bmOldCropped.recycle();

            System.gc();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Returns false and does nothing while a crop is pending or before the view exists. Otherwise
     * croppedBitmap becomes the view's crop. If either side is under minSize it returns false
     * without calling the listener, and cropping stays set. On success it returns true while the
     * save is still running in SaveTask.
     */
    public boolean cropImage(){
        if (cropping||cropView==null){
            return false;
        }
        cropping = true;
        croppedBitmap   = cropView.getCroppedImage();
        int srcHeight   = croppedBitmap.getHeight();
        int srcWidth    = croppedBitmap.getWidth();
        logger.info("srcHeight="+srcHeight+", srcWidth="+srcWidth);
        if(srcHeight< minSize || srcWidth< minSize) {
            return false;
        }
        new SaveTask(getActivity()).execute();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener goes away with the view, so saves or scans that finish later report
        // nothing.
        resultListener = null;
    }

    /**
     * Writes croppedBitmap to outFilePath in the background, with its LoadingDialog held through a
     * WeakReference that is cleared after dismissal.
     */
    private class SaveTask extends AsyncTask<Object, Object, Object> {
        WeakReference<LoadingDialog> dialogRef = null;

        public SaveTask(Activity context) {
            LoadingDialog progressDialog = new LoadingDialog(context, R.string.progress_cropping);
            dialogRef = new WeakReference<LoadingDialog>(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogRef != null && dialogRef.get() != null)
                dialogRef.get().show();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs as soon as saveBitmap returns, without waiting for the scan; whichever of this
            // method and the scan callback runs first dismisses the dialog and clears the
            // reference.
            super.onPostExecute(result);
            try {
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            } catch (Exception ex) {

            } finally {
                if (dialogRef != null)
                    dialogRef.clear();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // croppedBitmap is read when the task runs; the lock is taken inside saveBitmap.
            saveBitmap(croppedBitmap);
            return null;
        }

        public File saveBitmap(Bitmap bitmap) {
            FileOutputStream fos = null;
            File f = null;
            try {
                lock.lock();
                f = new File(outFilePath);

                fos = new FileOutputStream(f);
                // Quality matters only for JPEG, since Android ignores the quality value for
                // lossless PNG.
                if (compressFormat == FORMAT_JPEG)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, saveQuality, fos);
                else
                    bitmap.compress(Bitmap.CompressFormat.PNG, saveQuality, fos);
                // RESULT_SUCCESS is delivered only from this scan callback, carrying the path the
                // scanner reports.
                MediaScannerConnection.scanFile(
                        appContext, new String[]{f.getAbsolutePath()}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {

                            }

                            @Override
                            public void onScanCompleted(String s, Uri uri) {
                                // The result is moved onto the UI thread through the activity; if
                                // the fragment has no activity or the activity is destroyed, no
                                // result is delivered.
                                Activity activity = getActivity();
                                if (activity != null && !activity.isDestroyed()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (dialogRef != null && dialogRef.get() != null) {
                                                    dialogRef.get().dismiss();
                                                }
                                            } catch (Throwable ex) {

                                            } finally {
                                                if (dialogRef != null)
                                                    dialogRef.clear();
                                            }

                                            if (resultListener != null) {
                                                resultListener.onCropImageFinish(CropResultListener.RESULT_SUCCESS, s);
                                            }
                                        }
                                    });

                                }
                            }
                        });
            } catch (Exception e) {
                // RESULT_FAILED is sent directly from this worker thread with the intended path,
                // rather than being posted to the main thread.
                if (resultListener != null) {
                    resultListener.onCropImageFinish(CropResultListener.RESULT_FAILED, f.getAbsolutePath());
                }
            } finally {
                lock.unlock();
                // The stream is flushed and closed on every path; errors from closing are ignored.
                if (fos != null)
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception ex) {
                    }
            }
            return f;
        }
    }


}
