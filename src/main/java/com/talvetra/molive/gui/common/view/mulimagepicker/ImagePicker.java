/*
 * Queries the MediaStore image tables for bucket (folder) summaries, recent images and the images
 * of one bucket, and keeps the chosen image paths against a maximum count. Per-bucket selected
 * counts are either recomputed by querying each chosen path's bucket id or nudged by one through
 * updateBucketSelection. loadImagesInBucket returns a first page at once and hands the same cursor
 * to a background ImageCursorLoader, which appends the remaining rows to the shared images list
 * and then calls back. Thumbnails are decoded from the files on disk and kept in a memory cache
 * that is emptied whole once it passes an eighth of the heap. selectedPaths, buckets and images
 * are synchronized lists because the async loaders use them from worker threads.
 */
package com.talvetra.molive.gui.common.view.mulimagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;

import com.talvetra.framework.utils.TaggedLogger;
import com.talvetra.honeyapp.DeviceInfoUtil;
import com.talvetra.honeyapp.foundation.util.BitmapUtil;
import com.talvetra.honeyapp.foundation.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 封装一个图片选择类<br>
 * 可设定一次可以选择的图片数量<br>
 * 
 * 先使用loadBuckets()方法，获取所有的图片的buckets（文件夹）<br>
 * 然后使用loadImagesInBucket(String, ImagesLoadedListener)方法，获取某个bucket中的所有图片。<br>
 * 
 * 另外使用getThumbnail()方法，获取某张图片的缩略图。<br>
 */
public class ImagePicker {
    
    /**
     * Default for maxCount, the limit that canSelectMore compares the selection size against.
     */
    public static final int DEFAULT_MAX_COUNT = 6;
    
    /**
     * setMaxCount stores any value unchecked; with 0 or less, canSelectMore always returns false.
     */
    private int maxCount = DEFAULT_MAX_COUNT;
    /**
     * Created on the first external loadThumbnail call; until then getCachedThumbnail returns
     * null.
     */
    private BitmapCache cache = null;
    
    /**
     * 已经选择好的图片的路径集合<br>
     * Synchronized, since the bucket and image loader threads read it; they iterate a copy.
     */
    public List<String> selectedPaths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * 记录下来所有的bucket
     * Synchronized; loadBuckets refills it under its lock, which readers that iterate take too.
     */
    public List<ImageBucketInfo> buckets = Collections.synchronizedList(new ArrayList<ImageBucketInfo>());
    
    /**
     * Images of the bucket last passed to loadImagesInBucket: cleared on each such call, filled
     * with the first page, then appended to by ImageCursorLoader; getImage indexes into it.
     */
    List<PhotoItem> images = Collections.synchronizedList(new ArrayList<PhotoItem>());

    private Context context = null;
    private int pageSize = 12;                                              //一次返回的图片数量
    /**
     * At most one loader is kept; loadImagesInBucket cancels the previous one before it clears
     * images.
     */
    private ImageCursorLoader cursorLoader = null;                          //图片读取器
    private boolean useCamera = true;                                       //是否使用拍照功能
    
    protected TaggedLogger logger = new TaggedLogger(getClass().getSimpleName());

    public ImagePicker(Context context) {
        this.context = context;
    }

    public void setPageSize(int pageSize) {
        // Values of 0 or less are ignored, so the first-page loop in loadImagesInBucket never has
        // a zero limit.
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }
    /**
     * 设置最大可选数量
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
    /**
     * 返回最大可选数量
     * @return
     */
    public int getMaxCount() {
        return maxCount;
    }
    /**
     * 返回已经选中的图片数量
     * @return
     */
    public int getSelectedCount() {
        return selectedPaths.size();
    }
    /**
     * 返回所有已经选中的图片的绝对路径
     * @return
     */
    public List<String> getSelectedPaths() {
        // Returns a copy, so callers can iterate or change it without holding the synchronized
        // list's lock.
        List<String> list = new ArrayList<String>();
        list.addAll(selectedPaths);
        return list;
    }
    /**
     * 是否可以继续选择
     * @return
     */
    public boolean canSelectMore() {
        // Strict less-than: with maxCount 6 and six paths chosen, this returns false.
        return selectedPaths.size() < maxCount;
    }
    /**
     * 是否使用拍照功能
     * @return
     */
    public boolean isUseCamera() {
        return useCamera;
    }
    /**
     * 设置是否使用拍照功能
     * @param useCamera
     */
    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }
    
    
    /**
     * 更新所有ImageBucket内部的已选的图片数量
     */
    public void updateBucketCounts() {
        // Rebuilds every bucket's selectedImageCount from scratch. Each chosen path is looked up
        // in the external image table to get its bucket id, then each bucket counts the ids equal
        // to its own, ignoring case. A path with no matching row adds nothing, and one query runs
        // per chosen path.
        if (selectedPaths.size() > 0) {
            List<String> bucketIds = new ArrayList<String>();
            
            // Iterates a copy, so the per-path queries run without holding the selectedPaths lock.
            for (String path : getSelectedPaths()) {
                String[] projection = { Images.ImageColumns.BUCKET_ID };
                String where = Images.ImageColumns.DATA + "=?";
                String[] args = new String[] {path};
                Cursor cursor = context.getContentResolver().query(
                        Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, null);
                
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        bucketIds.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                
            }
            
            // loadBuckets calls this method while already holding this same lock; that is allowed
            // because Java monitors are reentrant.
            synchronized (buckets) {
                for (ImageBucketInfo bucket : buckets) {
                    bucket.selectedImageCount = 0;
                    // Example: chosen paths in buckets A, A and B give A a count of 2 and B a
                    // count of 1; every other bucket gets 0.
                    for (String id : bucketIds) {
                        if (bucket.bucketId.equalsIgnoreCase(id)) {
                            bucket.selectedImageCount ++;
                        }
                    }
                }
            }
        } else {
            // With nothing chosen, every bucket is reset to 0 without querying.
            synchronized (buckets) {
                for (ImageBucketInfo bucket : buckets) {
                    bucket.selectedImageCount = 0;
                }
            }
        }
    }
    /**
     * 移除已经选好的图片
     * @param info
     */
    public void removeImage(PhotoItem info) {
        // The lock is held while iterating because a synchronized list's iterator is not guarded
        // by itself. Only the first path that matches, ignoring case, is removed.
        synchronized (selectedPaths) {
            Iterator<String> it = selectedPaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (path.equalsIgnoreCase(info.imagePath)) {
                    it.remove();
                    break;
                }
            }
        }
    }
    /**
     * 增加一个已经选好的图片
     * @param info
     */
    public void addImage(PhotoItem info) {
        // check if existed
        for (String path : selectedPaths) {
            if (path.equalsIgnoreCase(info.imagePath)) {
                return;
            }
        }
        // Duplicates are compared ignoring case. This does not check canSelectMore, so the caller
        // must enforce maxCount.
        selectedPaths.add(info.imagePath);
    }
    
    public PhotoItem getImage(int position) {
        // The position indexes images as filled so far by loadImagesInBucket and its loader; a
        // position past the rows loaded so far throws IndexOutOfBoundsException.
        return images.get(position);
    }
    
    /**
     * 重新读取所有的bucket信息<br>
     * 然后返回重新更新的bucket
     * @return 已经重新更新了的bucket
     * 
     */
    public List<ImageBucketInfo> loadBuckets() {
        // Keeps the same list instance, so lists already handed out by getBuckets() see the new
        // contents. Those are swapped in and counted under the list's lock, so a reader on
        // another thread sees the old buckets or the new ones, never a cleared list.
        if (buckets == null) {
            buckets = Collections.synchronizedList(new ArrayList<ImageBucketInfo>());
        }
        
        // The external bucket query runs outside the lock. Only the swap and updateBucketCounts,
        // which itself queries once per chosen path, run while the lock is held.
        List<ImageBucketInfo> loaded = queryBuckets(false);
        synchronized (buckets) {
            buckets.clear();
            
            buckets.addAll(loaded);
            
            updateBucketCounts();
        }
        
        // Returns the shared list itself, not a copy; iterate it while holding its lock.
        return buckets;
    }
    /**
     * 返回所有buckets
     * @return
     */
    public List<ImageBucketInfo> getBuckets() {
        return buckets;
    }
    
    /**
     * 异步读取buckets，把所有的bucket更新了后，再通过指定的buckets加载完毕回调<br>
     * 当bucket更新完毕后，回调将会被调用。
     * @param callback
     */
    public void loadBucketsAsync(final OnBucketsLoadedListener callback) {
        // Starts a new thread on each call. callback must not be null, and it runs on that thread
        // rather than the caller's, receiving the shared buckets list.
        new Thread() {
            @Override
            public void run() {
                List<ImageBucketInfo> buckets = loadBuckets();
                callback.onBucketsLoaded(buckets);
            }
        }.start();
    }
    
    /**
     * Adjusts one bucket's selected count by one instead of querying again. It returns whether a
     * bucket with exactly this id was found; the match is case-sensitive here, unlike
     * updateBucketCounts. Only the upper end is clamped: with imageCount 3 and a count of 3,
     * another selection leaves the count at 3.
     */
    public boolean updateBucketSelection(String bucketId, boolean selected) {
        boolean handled = false;
        if (!StringUtils.isEmpty(bucketId)) {
            // The size check outside the lock is only a shortcut; the loop bound is read again
            // while holding the lock.
            if (buckets != null && buckets.size() > 0) {
                synchronized (buckets) {
                    for (int index = 0, count = buckets.size(); index < count; index++) {
                        ImageBucketInfo bucket = buckets.get(index);
                        if (null != bucket && bucket.bucketId != null && bucket.bucketId.equals(bucketId)) {
                            handled = true;
                            
                            if (selected) {
                                bucket.selectedImageCount++;
                            } else {
                                bucket.selectedImageCount--;
                            }
                            
                            int maxSize = bucket.imageCount;
                            if (bucket.selectedImageCount >= maxSize) {
                                bucket.selectedImageCount = maxSize;
                            }
                            
                            break;
                        }
                    }
                }
            }
        }
        
        return handled;
    }
    /**
     * 异步加载最近的图片，count必须大于0<br/>
     * 异步读取完毕后，回调将会被调用
     * @param callback
     */
    public void loadRecentImagesAsync(final int count, final RecentImagesCallback callback) {
        // Runs on a new thread and calls back on that thread. A count of 0 or less hands the
        // callback null.
        new Thread() {
            @Override
            public void run() {
                List<PhotoItem> list = getRecentImages(count);
                callback.onRecentImages(list);
            }
        }.start();
    }
    /**
     * 返回bucket信息
     * @param isInternal
     * @return
     */
    private List<ImageBucketInfo> queryBuckets(boolean isInternal) {
        // Builds one ImageBucketInfo per bucket_id. Placed inside the provider's parentheses, the
        // selection string reads WHERE (0==0) GROUP BY (bucket_id). The projection then yields,
        // per bucket, the count of distinct display names and the highest _id, ordered by that
        // count descending.
        List<ImageBucketInfo> buckets = new ArrayList<ImageBucketInfo>();

        // 外部存储可用时才读取
        if(DeviceInfoUtil.isExternalStorageMounted()) {
            // Without mounted external storage, an empty list is returned. Only loadBuckets calls
            // this method, and it passes isInternal false, so the external table is what gets
            // queried.
            Uri uri = true == isInternal ? Images.Media.INTERNAL_CONTENT_URI : Images.Media.EXTERNAL_CONTENT_URI;
            String columns[] = {Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME, "COUNT(DISTINCT _display_name) AS files_count", "MAX(_id)"};
            String selection = "0==0) GROUP BY (bucket_id";
            String sortOrder = "files_count DESC";
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, columns, selection, null, sortOrder);
                if(null == cursor) {
                    return buckets;
                }
            } catch (Exception e) {
                // A failed query also yields an empty list, and loadBuckets then replaces the
                // shared buckets with it.
                return buckets;
            }
            
            while(cursor.moveToNext()) {
                final ImageBucketInfo bucket = new ImageBucketInfo();
                bucket.bucketId = cursor.getString(0);
                bucket.bucketName = cursor.getString(1);
                // Column 2 is files_count; column 3 is MAX(_id), the newest image id in the
                // bucket.
                bucket.imageCount = cursor.getInt(2);
                bucket.maxImageId = cursor.getInt(3);
                if (true == isInternal) {
                    // source 1 marks an internal-table bucket and 2 an external one.
                    bucket.source = 1;
                } else {
                    bucket.source = 2;
                }
                
                // The newest image's path becomes the bucket's cover path, at the cost of one
                // extra query per bucket.
                bucket.bucketPath = getImagePath(cursor.getInt(3));
                
                // A bucket is dropped when its id is empty, it has no images, or its cover file
                // cannot be decoded for its bounds. isValidImage opens the file, so this costs one
                // file read per bucket.
                if (!StringUtils.isEmpty(bucket.bucketId) && bucket.imageCount > 0 && isValidImage(bucket.bucketPath)) {
                    buckets.add(bucket);
                }
            }
            cursor.close();
        }
      
        return buckets;
    }

    public Bitmap getCachedThumbnail(int imageId, boolean inter) {
        // Internal images and a cache not yet created both give null. The key is the image id as a
        // decimal string, the same key that loadThumbnail stores under.
        return (true == inter || null == cache ? null : cache.get("" + imageId));
    }
    /**
     * 加载200x200的缩略图
     * @param imageId
     * @param inter
     * @return
     */
    public Bitmap getThumbnail(int imageId, boolean inter) {
        // Passes 200 as both samplePixels and maxPixels to loadThumbnail.
        return loadThumbnail(imageId, inter, 200, 200);
    }

    /**
     * Looks up one external image by _id and returns its DATA column as an absolute path. It
     * returns null when there is no row, when the path is empty, or when an OutOfMemoryError is
     * caught.
     */
    public String getImagePath(int imageId){
        Cursor cursor = null;
        String imagePath = null;

        try {
            String[] columns = {Media._ID, Media.DATA};
            String selection = Media._ID + "=?";
            String[] selectionArgs = {("" + imageId)};
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);

            if(null != cursor && cursor.moveToFirst()) {
                imagePath = cursor.getString(1);
                // This early return still runs the finally block, so the cursor is closed.
                if (StringUtils.isEmpty(imagePath)) 
                    return null;
                imagePath = new File(imagePath).getAbsolutePath();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }

    /**
     * Resolves the id to a file through the external image table, decodes the file with
     * BitmapUtil.decodeSampledBitmap and stores the result in the cache. It does not read the
     * cache itself; a cached copy comes from getCachedThumbnail. Internal images return null
     * without any query, and so do a missing file and a caught OutOfMemoryError.
     */
    public Bitmap loadThumbnail(int imageId, boolean inter, int samplePixels, int maxPixels)
    {
        Bitmap bitmap = null;
        if(true == inter) {
            return bitmap;
        }
        
        if(null == cache) {
            // The cache is created on the first external request, which is the only way
            // getCachedThumbnail can ever return something.
            cache = new BitmapCache();
        }
        
        if (null == bitmap) {
            Cursor cursor = null;
            
            try {
                if (null == bitmap) {
                    String[] columns = {Media._ID, Media.DATA};
                    String selection = Media._ID + "=?";
                    String[] selectionArgs = {("" + imageId)};
                    cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);

                    if(null != cursor && cursor.moveToFirst()) {
                        String imagePath = cursor.getString(1);
                        if (StringUtils.isEmpty(imagePath)) 
                            return null;
                        File file = new File(cursor.getString(1));
                        if(null != file && file.exists()) {
                            bitmap = BitmapUtil.decodeSampledBitmap(file, samplePixels, maxPixels);
                        }
                    }
                }                        
                
                if(null != bitmap) {
                    // A key that is already cached is not replaced; see BitmapCache.put.
                    cache.put(("" + imageId), bitmap);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return bitmap;
    }

    /**
     * 加载指定bucket中的所有图片<br>
     * 首先会直接返回一批（pageSize张）图片，<br>
     * 剩余的图片将会在后台读取完毕后通过回调的方式返回
     * @param bucketId
     * @param callback
     */
    public List<PhotoItem> loadImagesInBucket(String bucketId, ImagesLoadedListener callback) {
        // The old loader must be cancelled before images.clear(). The loader checks its flag while
        // holding the list's lock, so after clear() it cannot append rows from the previous
        // bucket.
        if (cursorLoader != null) {
            cursorLoader.cancel();
            cursorLoader = null;
        }
        images.clear();
        
        String[] columns = {Images.ImageColumns._ID, Images.ImageColumns.DATA, Images.ImageColumns.BUCKET_ID};
        String where = Images.ImageColumns.BUCKET_ID + "=?";
        String[] whereArgs = new String[]{bucketId};
        String orderBy = Images.ImageColumns._ID + " DESC";

       
        // This query runs on the caller's thread, newest _id first.
        Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereArgs, orderBy);
        if (cursor != null) {
            // Reads rows until pageSize images with a non-empty path are collected. An empty path
            // decrements i, so that row does not use up a slot: with pageSize 12 and one empty
            // path among the first 13 rows, 12 images are still returned.
            for (int i = 0; i < pageSize && cursor.moveToNext(); i++) {
                PhotoItem info = new PhotoItem();
                // This is the same value the loader reads from column 2, the BUCKET_ID column.
                info.displayName = bucketId;
                info.mediaId = cursor.getInt(0);    
                info.imagePath = cursor.getString(1);
                // Marks the item selected when its exact path, compared case-sensitively, is
                // already chosen.
                markDuplicate(info);
                if (!StringUtils.isEmpty(info.imagePath)) {
                    images.add(info);
                } else {
                    i--;
                }
            }

            // getCount() is the total row count, not the rows left. With exactly pageSize rows, a
            // loader still starts, finds no more rows and calls back. With fewer rows, the cursor
            // is closed here and the callback is never called. Otherwise the loader takes over the
            // cursor and closes it.
            if (cursor.getCount() >= pageSize) {
                cursorLoader = new ImageCursorLoader(cursor, callback);
                cursorLoader.start();
            } else {
                cursor.close();
            }
        }
        // Returns the shared images list itself; the loader thread keeps appending to it, and the
        // callback receives the same instance.
        return images;
    }
    /**
     * 加载最近期限图片<br>
     * count单次返回多少张图片
     * @param count
     * 
     */
    public List<PhotoItem> getRecentImages(int count) {
        // Returns null when count is 0 or less or when the query throws, and an empty list when
        // the query returns no cursor.
        List<PhotoItem> result = null;
        
        if(count <= 0) {
            return result;
        }
        
        result = new ArrayList<PhotoItem>();
        
        // 为了别直接获取count张图导致高清图地址取不到，要多获取一倍张数
        int scale = 2;
        // Reads twice as many rows as asked, so rows with empty paths, missing files or
        // undecodable images can be skipped; count 10 examines at most 20 rows.
        int max = count * scale;
        
        String[] projection = {Media._ID, Media.DATA, Media.BUCKET_ID};
        // LIMIT and OFFSET are appended to the sort order, so the provider's ORDER BY clause
        // carries the row limit.
        String sort = Media.DATE_TAKEN + " DESC LIMIT " + max + " OFFSET 0";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sort);
            if(null == cursor) {
                return result;
            }
        } catch (Exception e) {
            result = null;
            return result;
        }

        // i counts rows read, whether kept or skipped, so at most max rows are examined.
        for(int i=0; i<max; ) {
            if (!cursor.moveToNext()) {
                break;
            }

            PhotoItem info = new PhotoItem();
            info.displayName = cursor.getString(2);
            info.mediaId = cursor.getInt(0);    
            info.imagePath = cursor.getString(1);
            
            if (StringUtils.isEmpty(info.imagePath)) {
                i++;
                continue;
            }
            
            File file = new File(info.imagePath);
            // Each row kept costs an existence check and a bounds-only decode of the file.
            if(null != file && file.exists() && isValidImage(info.imagePath)) {
                result.add(info);
                if(result.size() > count) {
                    break;
                }
            } 
            i++;
        }
        
        cursor.close();
        
        return result;
    }
    
    /**
     * With inJustDecodeBounds set, only the width and height are parsed and no pixels are
     * allocated. Returns true when both are known. Any exception, such as a missing or unreadable
     * file, gives false, and the stream is closed either way.
     */
    private boolean isValidImage(String mImagePath) {
        boolean mRetBoolVal = false;
        FileInputStream fis = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;	                        //不加载bitmap，只解析解析大小
            fis = new FileInputStream(mImagePath);
            BitmapFactory.decodeStream(fis, null, o);
            // 检测图片宽高是否能解析出来
            if (!o.mCancel && o.outWidth != -1 && o.outHeight != -1) {
                mRetBoolVal = true;
            }   
        } catch (Exception E) {
            
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception ee) {

            }
        }
        return mRetBoolVal;
    }
    
    /**
     * 返回最近图片的路径<br>
     * count单次返回多少张图片
     * @param count
     */
    public List<String> getRecentPaths(int count) {
        // Returns an empty list when count is 0 or less, or when the query fails.
        List<String> result = new ArrayList<String>();
        if(count > 0) {
            List<PhotoItem> list = getRecentImages(count);
            // list is null when the query threw.
            if (list != null) {
                for (PhotoItem info : list) {
                    result.add(info.imagePath);
                }
            }
        }
        return result;
    }
    
    /**
     * Copies the chosen paths into a new set on each call, so set.add returns false exactly when
     * the path is already chosen. The match is exact and case-sensitive, and the copy is made once
     * per image loaded.
     */
    private void markDuplicate(PhotoItem info) {
        Set<String> set = new HashSet<String>();
        set.addAll(getSelectedPaths());
        info.selected = !set.add(info.imagePath);
    }
    /**
     * 加载图片数量完毕回调方法
     */
    public static interface ImagesLoadedListener {
        /**
         * 返回图片列表<br>
         * 当bucket中剩余的图片在后台全部加载完毕后调用。
         * @param list
         */
        void onImagesLoaded(List<PhotoItem> list);
    }
    /**
     * 图片加载器类
     *
     */
    private class ImageCursorLoader extends Thread {
        
        /**
         * Owned by this thread once started; run() closes it.
         */
        private Cursor cursor = null;
        private ImagesLoadedListener callback = null;
        /**
         * volatile, so the flag that cancel() sets on the caller's thread is seen by run().
         */
        private volatile boolean cancelled = false;
        
        ImageCursorLoader(Cursor cursor, ImagesLoadedListener callback) {
            this.cursor = cursor;
            this.callback = callback;
            this.cancelled = false;
        }
        
        @Override
        public void run() {
            // The list is appended from this thread while the caller may be reading it, so each
            // check and add holds the list's lock, which clear() also takes after cancel().
            while (cursor.moveToNext()) {
                // These rows are not filtered for empty paths, unlike the first page in
                // loadImagesInBucket.
                PhotoItem info = new PhotoItem();
                info.displayName = cursor.getString(2);
                info.mediaId = cursor.getInt(0);    
                info.imagePath = cursor.getString(1);
                markDuplicate(info);
                synchronized (images) {
                    if (cancelled) {
                        break;
                    }
                    images.add(info);
                }
            }
            
            // The cursor is closed whether the rows ran out or the loop was cancelled.
            cursor.close();
            if (!cancelled) {
                // The callback runs on this loader thread and receives the shared images list.
                callback.onImagesLoaded(images);
            }
        }
        
        /**
         * run() stops at its next check and closes the cursor itself; the caller's thread closes it
         * only when no loader thread is reading it.
         */
        public void cancel() {
            cancelled = true;
            // Once run() has finished, the cursor is already closed; the isClosed check covers
            // that case.
            if (!isAlive() && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
    }
    /**
     * bitmap缓存类
     *
     */
    private class BitmapCache {
        
        /**
         * Each key is held both in the map and in the FIFO queue; get and put test membership
         * against the queue.
         */
        private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
        private Queue<String> recentKeys = new LinkedList<String>();
        
        /**
         * Budget in bytes: an eighth of the maximum heap.
         */
        private long maxSize = Runtime.getRuntime().maxMemory() / 8;
        /**
         * Running total of rowBytes × height over the cached bitmaps; it is an int compared
         * against the long budget.
         */
        private int currentSize = 0;
        
        public void put(String key, Bitmap bitmap) {
            // A key that is already queued is skipped, so a second bitmap for the same id neither
            // replaces the first nor adds to currentSize.
            if (true != recentKeys.contains(key)) {
                try {
                    recentKeys.offer(key);
                    bitmaps.put(key, bitmap);
                    // Example: a 200 × 200 ARGB_8888 bitmap has 800 row bytes and adds 160000
                    // bytes.
                    currentSize += bitmap.getRowBytes() * bitmap.getHeight();
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the whole cache is dropped to free memory.
                    clear();
                }
                
                trimToSize();
            }
        }
        
        public Bitmap get(String key) {
            // recentKeys.contains scans the queue linearly.
            return !recentKeys.contains(key) ? null : bitmaps.get(key);
        }
        
        void trimToSize() {
            // Going over budget empties the whole cache rather than removing entries one at a
            // time.
            if (currentSize > maxSize) {
                clear();
            }
        }
        
        boolean evictOne() {
            boolean result = false;
            String key = recentKeys.poll();       
            Bitmap bitmap = bitmaps.get(key);
            bitmaps.remove(key);
            if (bitmap != null) {
                currentSize -= bitmap.getRowBytes()  * bitmap.getHeight();
                result = (currentSize - maxSize > 0);
            }
            return result;
        }
        /** 清除缓存 */
        public void clear() {
            currentSize = 0;
            recentKeys.clear();
            bitmaps.clear();
        }
        
    }
    
    /**
     * Drops all cached thumbnails but keeps the cache object, so getCachedThumbnail returns null
     * until thumbnails are loaded again.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

}
