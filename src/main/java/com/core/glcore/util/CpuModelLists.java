/*
 * Lists CPU model names in four tiers, which PerformanceEvaluator maps to levels 1, 2, 3 and 0 in
 * that order, so a name found in an earlier tier wins. Matching upper-cases the string form of a
 * whole list and checks whether that text contains the device model. A device model that is any
 * substring of that text therefore also matches.
 */
package com.core.glcore.util;

/**
 * The arrays are public, static and not final, so callers can replace or edit them and change
 * later evaluations.
 */
public class CpuModelLists {

    /**
     * 高配置的cpu,支持720P (High configuration, supports 720P)
     */
    public static String[] CPU_MODELS_720P = {

            "Qualcomm Technologies, Inc MSM8953Pro",
            "Qualcomm Technologies, Inc MSM8939_BC",
            "Qualcomm Technologies, Inc MSM8939",
            "hi3660",
            "Qualcomm Technologies, Inc MSM8940",
            "Exynos 8890",
            "Qualcomm Technologies, Inc MSM8996Pro",
            "Exynos 8895",
            "Qualcomm Technologies, Inc MSM8998",
            "MT6799",
            "Qualcomm Technologies, Inc MSM8976Plus",
            "hi3650",
            "song",
            "hi6250"
    };
    /**
     * 中间配置的,支持540P (middle configuration, supports 540P)
     */
    public static String[] CPU_MODELS_540P = {
            "Qualcomm Technologies, Inc MSM8937",
            "Qualcomm Technologies, Inc MSM8937",
            "hi6210sft",
    };

    /**
     * 低配置的(支持360P) (low configuration (support 360P))
     */
    public static String[] CPU_MODELS_360P = {
            "Qualcomm Technologies, Inc MSM8929",

            "MT6750",
    };

    /**
     * 低配中更低的,设置为不支持 (low configuration, the lower one, set to not supported)
     */
    public static String[] CPU_MODELS_UNSUPPORTED = {

            "Qualcomm Technologies, Inc MSM8916",
            "Qualcomm Technologies, Inc MSM8916 v2",
            "Qualcomm Technologies, Inc MSM8208",
            "Qualcomm Technologies, Inc MSM8909",

            /* Exynos 三星处理器 */
            "Exynos 5250",
            "Exynos 4412",
            "Exynos 4210",
            "Exynos 3475",
            "Exynos 8895",
            "Exynos 3110",


            /* MTK联发科 */
            "MT6515M",
            "MT6515",
            "MT6577",

            "Qualcomm Technologies, Inc MSM8926",
            "Qualcomm Technologies, Inc MSM8928",

    };
}
