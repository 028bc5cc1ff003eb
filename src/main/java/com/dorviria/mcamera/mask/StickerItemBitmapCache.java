/*
 * Keeps a small pool of native image buffers filled with the sticker's PNG so callers can take a
 * decoded image without loading it themselves. A background thread moves buffers from the unused
 * list to the used list by loading the image into them. getBitmap hands one out, and
 * recycleBitmapCache returns it so the thread can refill it. Each list has its own lock, and
 * release stops the thread.
 */
package com.dorviria.mcamera.mask;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnotec.MMCVImage;
import com.welnotec.MMCVJNI;

import java.util.LinkedList;

public class StickerItemBitmapCache {
    private static final int MAX_CACHE = 3;

    private LinkedList<MMCVImage> usedBufferDeque = new LinkedList<>();
    private LinkedList<MMCVImage> unUsedBufferDeque = new LinkedList<>();
    private Bitmap mCurBitmap;
    private Context context;
    private Object consumerSignal;
    private Object producerSignal;
    private volatile boolean running = false;
    ReadBitmapThread readBitmapThread = null;
    private Sticker sticker;

    public StickerItemBitmapCache(StickerItem stickerItem, Context context) {
        this.sticker = stickerItem.sticker;
        this.context = context;
        this.consumerSignal = new Object();
        this.producerSignal = new Object();
        for (int i = 0; i < MAX_CACHE; i++) {
            MMCVImage bitmap = new MMCVImage();
            unUsedBufferDeque.add(bitmap);
        }

        // Prefills only getMaxIndex buffers; any left in the unused list are loaded by the thread.
        for (int i = 0; i < this.getMaxIndex(); i++) {
            this.addNewCache();
        }

        running = true;
        readBitmapThread = new ReadBitmapThread();
        readBitmapThread.setName("StickerBitmapCache");
        readBitmapThread.start();
    }

    /**
     * 线程循环读取图片bitmap到缓存列表
     */
    private final class ReadBitmapThread extends Thread {

        public void run() {
            try {
                while (running) {
                    // The size is read without the lock, but addNewCache checks again under
                    // producerSignal, so a race only costs an empty pass.
                    while (unUsedBufferDeque.size() > 0) {
                        addNewCache();
                    }
                    sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MMCVImage getBitmap() {
        MMCVImage bitmap = null;
        synchronized (consumerSignal) {
            if (usedBufferDeque.size() > 0) {
                // Returns null when no buffer is loaded yet; callers must tolerate that.
                bitmap = usedBufferDeque.remove();
            }
            return bitmap;
        }
    }

    public int getMaxIndex() {
        int index = 0;
        // Caps the count at the frame number: 5 frames gives 3, 2 gives 2, 0 gives 0, so nothing
        // is preloaded.
        index = MAX_CACHE >= this.sticker.getFrameNumber() ? this.sticker.getFrameNumber() : MAX_CACHE;
        return index;
    }


    /**
     * 获取图片提供者的原始bitmap，首次获取后缓存
     *
     * @return
     */
    public Bitmap getDelegateBitmap() {
        if (mCurBitmap == null && this.sticker.getImageProvider() != null) {
            mCurBitmap = this.sticker.getImageProvider().getRealBitmap();
        }
        return mCurBitmap;
    }

    /**
     * 从未使用队列取出一个缓冲，加载图片后放入已使用队列
     */
    public void addNewCache() {
        MMCVImage bitmap = null;

        synchronized (producerSignal) {
            if (unUsedBufferDeque.size() > 0) {
                bitmap = unUsedBufferDeque.remove();
            }
        }

        if (bitmap != null) {
            // A buffer with no data is replaced by the object loadPngFile returns; otherwise the
            // image is loaded into the existing buffer.
            if (bitmap.data == null) {
                bitmap = MMCVJNI.loadPngFile(this.sticker.getImagePath(this.context));
            } else {
                MMCVJNI.loadPngFile(this.sticker.getImagePath(this.context), bitmap);
            }
            synchronized (consumerSignal) {
                usedBufferDeque.add(bitmap);
            }
        }
    }

    public void release() {
        // Clearing running ends the loop, and interrupt wakes the thread from sleep so join
        // returns promptly.
        running = false;
        try {
            readBitmapThread.interrupt();
            readBitmapThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer goes back to the unused list, and the thread reloads it within about 50 ms.
     */
    public void recycleBitmapCache(MMCVImage bitmap) {
        synchronized (producerSignal) {
            unUsedBufferDeque.add(bitmap);
        }
    }
}
