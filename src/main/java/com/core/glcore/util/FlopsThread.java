/*
 * Measures floating-point arithmetic speed on one thread. It times 30 float additions and
 * subtractions per loop pass on FloatQuad fields, then reports operations per nanosecond through
 * the listener. run() holds the FlopsThread class lock, so instances measure one at a time.
 */
package com.core.glcore.util;

public class FlopsThread extends Thread{
    private long loopLength;   //Loop length;
    private float result;      //Storage result;
    private BenchmarkThreadListener listener;

    public FlopsThread(long mLoopLength) {
        this.loopLength = mLoopLength;
    }

    /**
     * Set this before start(); measureFlops calls the listener without a null check.
     */
    public void setListener(BenchmarkThreadListener listener) {
        this.listener = listener;
    }

    /**
     * floating-point number performance arithmetic
     */
    private void measureFlops() {
        FloatQuad Fth = new FloatQuad(1.0909f, 999.0790f, 990.f, 8889.0870f);
        // The nanoTime values are held as doubles so that the elapsed time divides as floating
        // point below.
        double startTime = System.nanoTime();
        // A loopLength of 0 or less skips the loop, so the rate comes out as 0, or NaN if no time
        // elapsed.
        for( long i = 0; i < loopLength; i++)
        {
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;

            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;

            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
            result = Fth.second + Fth.third;
            result = Fth.first - Fth.second;
            result = Fth.first + Fth.fourth;
            result = Fth.first + Fth.second;
        }
        double endTime = System.nanoTime();
        double totalTime = endTime - startTime;
        // loopLength * 30L is a long product before the double division; loopLength 5000 over
        // 200000 ns gives 150000 / 200000 = 0.75.
        double FLOPS = (loopLength * 30L / totalTime);
        listener.onFlops(FLOPS);
    }

    @Override
    public void run() {
        synchronized (FlopsThread.class) {
            measureFlops();
        }
    }
}
