/*
 * Runs one Bitmap through a given filter and returns the filtered Bitmap to the caller, blocking
 * until it is ready. The constructor builds a Pipeline around a BitmapInput and a handler created
 * for it. processBitmap links the input to the filter and the filter to a BitmapReader, then
 * starts rendering. It waits on a lock and condition until the reader's callback stores the
 * result, or until one second passes. The pipeline is released before the method returns.
 */
package com.dorviria.pipline.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.glcore.util.LogUtil;
import com.dorviria.pipline.Pipeline;
import com.dorviria.pipline.PipelineHandler;
import com.dorviria.pipline.input.BitmapInput;
import com.welnotec.MMCVInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BitmapFilterProcessor {

    private BitmapInput source;
    private PipelineHandler handler;
    private Pipeline pipeline;
    private project.android.imageprocessing.renderer.BitmapReader reader;

    /**
     * Starts as the input bitmap, and the reader callback swaps it for the filtered result, so it
     * is the input itself if no result arrives in time.
     */
    Bitmap bitmap;
    private Condition doneCondition = null;
    private Lock lock = null;


    public BitmapFilterProcessor(Context context) {
        // init pipeline

        pipeline = new Pipeline();
        source = new BitmapInput(context);
        pipeline.addInput(source);
        handler = pipeline.createHandler(source);
        source.setHandler(handler);

        reader = new project.android.imageprocessing.renderer.BitmapReader();
    }

    public Bitmap processBitmap(Bitmap bitmap, project.android.imageprocessing.filter.BasicFilter filter) {

        // A new lock and condition are made on each call, and the reader callback below signals
        // through these fields.
        lock = new ReentrantLock();
        doneCondition = lock.newCondition();

        // Removes any target left over from an earlier call, so the input feeds only this filter.
        source.clearTarget();
        source.addTarget(filter);

        source.setBitmap(bitmap);

        filter.addTarget(reader);
        this.bitmap = bitmap;

        LogUtil.log("zk", "bitmap ori" + this.bitmap);
        long start = System.currentTimeMillis();

        pipeline.setRenderCallback(new Pipeline.RenderCallback() {
            @Override
            public void onDrawFrame() {
                handler.processCVInfo((MMCVInfo) null);
            }

            @Override
            public void onRenderEnd() {

            }
        });

        // 读取到结果后唤醒等待的线程
        reader.setCallback(new project.android.imageprocessing.renderer.BitmapReader.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                // Storing the result here before signalling is what makes the waiting caller
                // return the filtered bitmap instead of the input.
                BitmapFilterProcessor.this.bitmap = result;
                long current = System.currentTimeMillis();
                LogUtil.log("zk", "read bitmap use" + (current-start));
                LogUtil.log("zk", "bitmap filter" + result);
                // Unhooking the callback keeps any later frame from overwriting the result or
                // signalling again.
                reader.setCallback(null);
                lock.lock();
                try {
                    doneCondition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });
        lock.lock();
        // Started once both callbacks are in place and the lock is held, so neither the first frame
        // nor its signal can be missed.
        pipeline.process((Object) null);
        handler.processCVInfo((MMCVInfo) null);

        // 最多等待 1 秒
        try {
            long nanos = TimeUnit.SECONDS.toNanos(1L);
            // awaitNanos releases the lock while waiting and takes it back before returning. On
            // timeout or interrupt the field still holds the input, and an interrupt is only
            // printed.
            doneCondition.awaitNanos(nanos);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (pipeline!=null) {
            pipeline.release();
            pipeline = null;
        }
        LogUtil.log("zk", "bitmap result" + this.bitmap);
        lock.unlock();

        return this.bitmap;
    }



}
