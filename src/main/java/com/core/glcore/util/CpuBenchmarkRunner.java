/*
 * Runs a CPU benchmark on several threads and reports the average rate. Each run method starts one
 * worker per requested thread, and each worker reports its rate through a BenchmarkThreadListener.
 * The last worker to report passes the averaged sum to the CpuBenchmarkListener. Each run method
 * then joins every worker, so it returns only after the listener has been called.
 */
package com.core.glcore.util;

public class CpuBenchmarkRunner {
    private static final String TAG = "CpuBenchmark";
    private double cpuFlops;
    private double cpuIops;

    private int finishedFlopsThreads = 0;
    private int finishedIopsThreads = 0;

    /**
     * Must be set before either run method, since the last worker's callback calls it without a
     * null check.
     */
    private CpuBenchmarkListener listener = null;

    public void setListener(CpuBenchmarkListener listener) {
        this.listener = listener;
    }
    /**
     * cpuFlops and the counter are reset at the start of each call, so every run on the same
     * instance fires the listener once.
     */
    public void runFlopsBenchmark(final int mTheadCnt, long mLoopLength) {
        finishedFlopsThreads = 0;
        cpuFlops = 0;
        //Mark the number of threads opened;
        FlopsThread[] FBenchmark = new FlopsThread[mTheadCnt];

        //Each thread measures program execution instruction rate(FLOPS)
        for(int i = 0; i < mTheadCnt;i++) {
            FBenchmark[i] = new FlopsThread(mLoopLength);
            FBenchmark[i].setListener(new BenchmarkThreadListener() {
                @Override
                public void onFlops(double time) {
                    finishedFlopsThreads++;
                    // Dividing each rate before adding it yields the mean: rates 2.0, 2.0, 3.0 and
                    // 3.0 from four threads sum to 0.5+0.5+0.75+0.75 = 2.5.
                    cpuFlops += time / mTheadCnt;
                    // A thread count of 0 starts no workers, so this never runs and the listener
                    // is not called.
                    if (finishedFlopsThreads == mTheadCnt) {
                        listener.onFlops(cpuFlops);
                        LogUtil.log(TAG,"The mCpuFLOPS is " + cpuFlops);
                    }
                }

                @Override
                public void onIops(double time) {
                }
            });
            // Workers of one class take the same class lock in run(), so they measure one after
            // another and their callbacks never overlap.
            FBenchmark[i].start();
        }
        for (int j = 0; j < mTheadCnt; j++) {
            try {
                FBenchmark[j].join();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG,"Interrupted !!!");
            }
        }
    }

    /**
     * Same flow as runFlopsBenchmark but with FlopsIopsThread workers; PerformanceEvaluator calls
     * it right after the FLOPS run on the same instance.
     */
    public void runIopsBenchmark(final int mThreadCnt, long mLoopLength) {
        finishedIopsThreads = 0;
        cpuIops = 0;
        FlopsIopsThread[] IBenchmark = new FlopsIopsThread[mThreadCnt];
        for(int i = 0; i < mThreadCnt; i++) {
            IBenchmark[i] = new FlopsIopsThread(mLoopLength);
            IBenchmark[i].setListener(new BenchmarkThreadListener() {
                @Override
                public void onFlops(double time) {
                }
                @Override
                public void onIops(double time) {
                    finishedIopsThreads++;
                    cpuIops += time / mThreadCnt;
                    if (finishedIopsThreads == mThreadCnt) {
                        listener.onIops(cpuIops);
                        LogUtil.log(TAG,"The mCpuIOPS is " + cpuIops);
                    }
                }
            });
            IBenchmark[i].start();
        }
        for (int j = 0; j < mThreadCnt; j++) {
            try {
                IBenchmark[j].join();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(TAG,"Interrupted !!!");
            }
        }
    }
}
