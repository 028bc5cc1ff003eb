package com.core.glcore.util;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Rates the device as level 1, 2 or 3, or 0 for none. The rating comes from the CPU model lists,
 * or else from benchmark scores combined with hardware rules.
 */
public class PerformanceEvaluator {
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_UNKNOWN = 4;
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_INVALID = -1;

    private int level;              // Performance level
    private int benchmarkRound = 0; // Record the number of rounds
    private BenchmarkCallBack callback;

    private double flopsTotal;
    private double iopsTotal;

    public void setBenchmarkCallBack(BenchmarkCallBack callback) {
        this.callback = callback;
    }


    /**
     * Performance evaluation, start performance evaluation;
     */
    public void runBenchmark() {
        //Run six rounds and average the scores of the last three;
        benchmarkRound = 0;
        flopsTotal = 0;
        iopsTotal = 0;
        // Runs rounds 0 to 5. Only rounds 3, 4 and 5 count, each adding a third, so the totals are
        // their mean.
        while (benchmarkRound <= 5) {
            CpuBenchmarkRunner cpuBenchmark = new CpuBenchmarkRunner();
            cpuBenchmark.setListener(new CpuBenchmarkListener() {
                @Override
                public void onFlops(double capacity) {
                    // The round number is still current here because each run joins its threads
                    // before returning.
                    if (PerformanceEvaluator.this.benchmarkRound > 2) {
                        // Multiplying by 1000 turns operations per nanosecond into millions per
                        // second. For example, 0.002 becomes 2.0, which is the scale of the 3.0,
                        // 4.0 and 5.0 thresholds.
                        flopsTotal += (capacity * 1000) / 3;
                    }
                }
                @Override
                public void onIops(double capacity) {
                   if (PerformanceEvaluator.this.benchmarkRound > 2) {
                       iopsTotal += (capacity * 1000) / 3;
                   }
                }
            });
            // Both benchmarks use one thread per reported core, each running 5000 iterations of 30
            // operations.
            cpuBenchmark.runFlopsBenchmark(CpuInfo.getCpuCoreCount(), 5000);
            cpuBenchmark.runIopsBenchmark(CpuInfo.getCpuCoreCount(), 5000);
            benchmarkRound++;
        }
        level = getLevelFromScores(flopsTotal, iopsTotal);
        boolean isSupportH265 = isH265Supported(flopsTotal,iopsTotal,5.0);
        // runBenchmark blocks until all twelve benchmark runs finish; the callback must be set
        // beforehand.
        callback.onH265Supported(isSupportH265);
        callback.onLevel(level);
    }

    /**
     * Determine if the current device supports H265 real-time encoding
     *
     * @param FLOPS cpu FLOPS score
     * @param IOPS  cpu IOPS score
     * @param threshold Set threshold
     * @return true (cpu support) / false (unsupported)
     */
    private boolean isH265Supported(double FLOPS, double IOPS, double threshold) {
        String cpuModle = CpuInfo.getCpuModel();
        boolean isH265Supported = true;

        //If there is a model, query CpuModelList
        if (cpuModle != null && isCpuModelListed()) {
            // A listed model at LEVEL_1 is supported whatever the scores; any other listed level
            // falls through to the score rule.
            int level = getCpuModelLevel();
            if (level == LEVEL_1) {
                return isH265Supported;
            }
        }

        int level = getLevelByCoreAndFrequency();
        double totalScore = FLOPS + IOPS;
        // Needs both the score threshold and a core/frequency level of 1 or 2. For example, a
        // total of 5.2 on an 8-core, 2.0 device at API 21 passes as level 2.
        if (totalScore >= threshold && (level == LEVEL_2 || level == LEVEL_1)) {
            isH265Supported = true;

        } else {
            isH265Supported = false;
        }
        return isH265Supported;
    }

    /**
     * Get performance level based on score and different core rules
     * @param FLOPS flops score
     * @param IOPS iops score
     * @return The performance level of the computer devices, return results: 1, 2, 3, 0
     */
    private int getLevelFromScores(double FLOPS, double IOPS) {
        int levelCore = LEVEL_INVALID;
        String cpuModle = CpuInfo.getCpuModel();

        // If there is a model, query CpuModelList
        if (cpuModle != null && isCpuModelListed()) {
            levelCore = getCpuModelLevel();
            //Return results: match in CpuModelList
            if (levelCore != LEVEL_INVALID) {
                return levelCore;
            }
        }
        levelCore = getLevelByMemory();
        double totalScore = FLOPS + IOPS;

        /*Return results: Grade based on performance score FLOPS + IOPS */

        //a. Return results: evaluated as LEVEL_1
        if (totalScore >= 5.0 && levelCore == LEVEL_1) {
            levelCore = LEVEL_1;

        //b. Return results: evaluated as LEVEL_2
        } else if (totalScore >= 4.0 && levelCore == LEVEL_2) {
            levelCore = LEVEL_2;

        //c. Return results: evaluated as LEVEL_3
        } else if (totalScore >= 3.0 && levelCore == LEVEL_3) {
            levelCore = LEVEL_3;
        } else {
            levelCore = LEVEL_NONE;
        }
        return levelCore;
    }

    /**
     * Get performance level according to different core rules
     * @return Return results: cpuLevel 1, 2, 3
     */
    private int getLevelByCoreAndFrequency() {

        int cpuLevel = LEVEL_INVALID;
        int cpuCores = CpuInfo.getCpuCoreCount();         // Number of cpu cores
        float cpuMaxFrequence = CpuInfo.getCpuMaxFrequency();// Maximum frequency of cpu
        int version = Build.VERSION.SDK_INT;// Api version

        //a. Rules by core count and maximum frequency:
        if (cpuMaxFrequence >= 2.2 && cpuCores >= 8 && version >= 21) {
            cpuLevel = LEVEL_1;
        } else if (((4 <= cpuCores && cpuCores < 8 && cpuMaxFrequence >= 2.0 && version >= 21)
                || (cpuCores >= 8 && cpuMaxFrequence >= 1.8 && version >= 21))) {
            cpuLevel = LEVEL_2;
        } else {
            cpuLevel = LEVEL_3;
        }
        return cpuLevel;
    }

    /**
     * Combine mobile devices' hardware information to get the performance level
     * @return Return results: cpuLevel 1, 2, 3, 0
     */

    private int getLevelByMemory(){
        int cpuLevel=LEVEL_NONE;
        int cpuCores = CpuInfo.getCpuCoreCount();         // Number of cpu cores
        float cpuMaxFrequence = CpuInfo.getCpuMaxFrequency();// Maximum frequency of cpu
        float memory=CpuInfo.getTotalMemory()/1024f;
        int version = Build.VERSION.SDK_INT;// Api version

        // The first matching branch wins, from the strictest down. Levels 1 and 2 need memory
        // above 2 after dividing by 1024, level 3 above 1; otherwise the result is 0.
        if(((cpuMaxFrequence>=1.8&&cpuCores >= 8 && version >= 19)||(cpuMaxFrequence>=2.2&&4 <= cpuCores && cpuCores < 8&& version >= 21))&&memory>2){
            cpuLevel= LEVEL_1;
        }else if (((4 <= cpuCores && cpuCores < 8 && cpuMaxFrequence>=1.8&&version >= 21)||(cpuCores>=8&&cpuMaxFrequence>=1.7&&version>=19))&&memory>2){
            cpuLevel=LEVEL_2;
        }else if (((4 <= cpuCores && cpuCores < 8 && cpuMaxFrequence>=1.5&&version >= 19)||(cpuCores>=8&&cpuMaxFrequence>=1.4&&version>=16))&&memory>1){
            cpuLevel=LEVEL_3;
        }
        return cpuLevel;
    }

    /**
     * Determine if Cpu model information is in CpuModeList
     * @return Whether the cpu model is matched in CpuModelList
     */
    private boolean isCpuModelListed() {
        String DeviceCpuModel = CpuInfo.getCpuModel();
        List<String> CPU_720P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_720P);
        List<String> CPU_540P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_540P);
        List<String> CPU_360P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_360P);
        List<String> CPU_UNSUPPORTED_lists = Arrays.asList(CpuModelLists.CPU_MODELS_UNSUPPORTED);

        // Matches case-insensitively as a substring of each list's printed form, so "MSM8939" also
        // matches "MSM8939_BC". Callers check for a null model first, because a null model throws
        // here.
        return ((CPU_720P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()))
                || (CPU_540P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()))
                || (CPU_360P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()))
                || (CPU_UNSUPPORTED_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase())));
    }

    /**
     * Match specific types of CPU in CpuModeList
     * @return Return result
     */
    private int getCpuModelLevel() {
        String DeviceCpuModel = CpuInfo.getCpuModel();
        List<String> CPU_720P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_720P);
        List<String> CPU_540P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_540P);
        List<String> CPU_360P_lists = Arrays.asList(CpuModelLists.CPU_MODELS_360P);
        List<String> CPU_UNSUPPORTED_lists = Arrays.asList(CpuModelLists.CPU_MODELS_UNSUPPORTED);
        // Lists are tried in the order 720P, 540P, 360P, unsupported, so a model found in several
        // lists takes the first match.
        int cpuLevel
                = CPU_720P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase())
                ? LEVEL_1 : CPU_540P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()) ? LEVEL_2 : CPU_360P_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()) ? LEVEL_3 : CPU_UNSUPPORTED_lists.toString().toUpperCase().contains(DeviceCpuModel.toUpperCase()) ? LEVEL_NONE : LEVEL_INVALID;
        return cpuLevel;
    }

}
