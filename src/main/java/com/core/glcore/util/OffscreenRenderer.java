/*
 * Runs a render thread on a 512 by 512 pbuffer surface and passes each reported frame time to the
 * listener. start builds both, sets the callback, then calls init before startRender; stop
 * releases and drops the thread, so repeating it does nothing.
 */
package com.core.glcore.util;

/**
 * 离屏渲染, 使用 pbuffer 进行性能测试
 */
public class OffscreenRenderer
{
    private GlRenderThread renderThread;
    private BenchmarkListener listener;

	public void setListener(BenchmarkListener benmarkListener) {
		listener = benmarkListener;
	}

	private void initRenderer() {
        renderThread = new GlRenderThread();
        EglSurfaceBase eglSurface = new EglSurfaceBase(512, 512);
        renderThread.setSurface(eglSurface);
    }

    public void start() {
        initRenderer();

        // Calls the listener without a null check, so setListener must come before start.
        renderThread.setFrameTimeCallback(new FrameTimeCallback() {
            @Override
            public void onFrameTime(double time) {
                listener.onBenchmarkResult(time);
            }
        });
        renderThread.init();

        renderThread.startRender();
    }

    public void stop() {
        if (renderThread != null) {
            renderThread.release();
            renderThread = null;
        }
    }
}
