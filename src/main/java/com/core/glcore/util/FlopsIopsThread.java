/*
 * Measures integer arithmetic speed on one thread. run() takes a lock shared by every instance and
 * times a loop of 30 additions and subtractions per pass over IntQuad fields. It then hands the
 * rate to the listener.
 */
package com.core.glcore.util;

public class FlopsIopsThread extends Thread{
    private long loopLength;  // loop length;
    private float result;     // Storage result;
    /**
     * Must be set before start(), as measureIops calls it without a null check.
     */
    private BenchmarkThreadListener listener;

    public FlopsIopsThread(long mLoopLength) {
        this.loopLength = mLoopLength;
    }

    public void setListener(BenchmarkThreadListener listener) {
        this.listener = listener;
    }

    /**
     * IOPS performance arithmetic;
     */
    private void measureIops(){

        IntQuad Ith = new IntQuad(10, 2001, 5002, 9456);
        double startTime = System.nanoTime();

        // Each pass does exactly 30 operations, the factor used in the rate below.
        for( long i = 0; i < loopLength; i++)
        {
            // The operations are integer adds and subtracts; only their int results are widened
            // into this float field.
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;

            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;

            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
            result = Ith.second + Ith.third;
            result = Ith.first - Ith.second;
            result = Ith.first + Ith.fourth;
            result = Ith.first + Ith.second;
        }
        double endTime = System.nanoTime();
        double totalTime = endTime - startTime;
        // The rate is in operations per nanosecond: loopLength 5000 gives 150000 operations, and
        // 300000 ns elapsed gives 0.5.
        double IOPS = (loopLength * 30L) / totalTime;
        listener.onIops(IOPS);
    }

    @Override
    public void run() {
        // Locking on the class object serialises all FlopsIopsThread instances, so threads started
        // together still measure one at a time.
        synchronized (FlopsIopsThread.class) {
            measureIops();
        }
    }
}
