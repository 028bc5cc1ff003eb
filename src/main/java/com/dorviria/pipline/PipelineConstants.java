/*
 * Integer codes carried as Message.what values, grouped by their upper hex digits, plus two
 * helpers that read a code's low four bits. BslPipelineEventHandler decodes these codes by bit
 * field: bits 8–11 decide whether a code is an error or warning, the low nibble then chooses
 * between them through isTypeZero and isTypeOne, and otherwise the low byte is compared with
 * CODE_ZERO and CODE_ONE.
 */
package com.dorviria.pipline;

/**
 * 通用常量定义
 */

public class PipelineConstants {

    /************************CALLBACK****************************/

    public static final int PARAM_CODE_F = 0x3005;
    public static final int PARAM_CODE_G = 0x3006;
    public static final int PARAM_CODE_H = 0x3007;
    public static final int PARAM_CODE_I = 0x3008;
    public static final int PARAM_CODE_J = 0x3009;
    public static final int PARAM_CODE_K = 0x300a;
    public static final int PARAM_CODE_L = 0x300b;
    public static final int PARAM_CODE_M = 0x300c;
    public static final int PARAM_CODE_N = 0x300d;


    public static final int FORMAT_CODE_A = 0x3100;
    public static final int FORMAT_CODE_B = 0x3101;


    public static final int BUFFER_BIT_A = 0x00004100;
    public static final int BUFFER_BIT_B = 0x00005100;
    public static final int BUFFER_BIT_C = 0x00006100;
    public static final int BUFFER_BIT_D = 0x00007100;

    public static final int TARGET_CODE_A = 0x8002;
    public static final int TARGET_CODE_B = 0x9100;


    public static final int TARGET_CODE_C = 0x4001;
    public static final int TARGET_CODE_D = 0x4002;

    public static final int TARGET_CODE_E = 0xA000;
    public static final int TARGET_CODE_F = 0xA001;
    public static final int TARGET_CODE_G = 0xA002;


    public static final int EXTRA_CODE_A = 0xCA;
    public static final int EXTRA_CODE_B = 0xCB;
    public static final int EXTRA_CODE_C = 0xD2;
    public static final int EXTRA_CODE_D = 0xD3;

    /**
     * Same value as the 0xff mask BslPipelineEventHandler applies before its switch on CODE_ZERO
     * and CODE_ONE.
     */
    public static final int MASK_LOW_BYTE = 0x000000ff;
    public static final int EXTRA_CODE_E = 0xCC;
    public static final int EXTRA_CODE_F = 0xCD;
    public static final int EXTRA_CODE_G = 0xCE;
    public static final int EXTRA_CODE_H = 0xCF;
    public static final int EXTRA_CODE_I = 0xD0;
    public static final int EXTRA_CODE_J = 0xD1;
    public static final int EXTRA_CODE_K = 0xD4;


    /**
     * Same value as the 0xf00 mask BslPipelineEventHandler tests to choose its error and warning
     * path.
     */
    public static final int MASK_ERROR_BITS = 0x00000F00;
    public static final int CODE_ZERO = 0x0;
    public static final int CODE_ONE = 0x1;
    public static final int ERROR_CODE_A = 0x1000;

    public static final int ERROR_CODE_B = 0x1001;
    public static final int ERROR_CODE_C = 0x1002;
    public static final int ERROR_CODE_D = 0x1003;
    public static final int ERROR_CODE_E = 0x1004;
    public static final int ERROR_CODE_F = 0x1005;
    public static final int ERROR_CODE_G = 0x1006;
    public static final int ERROR_CODE_H = 0x1007;


    /**
     * Traced through that handler: 0x1100 & 0xF00 = 0x100 selects the error path and low nibble 0
     * gives onError; 0x1101 has low nibble 1 and gives onWarning.
     */
    public static final int STATE_CODE_A = 0x1100;
    public static final int STATE_CODE_B = 0x1101;

    public static final int INFO_CODE_A = 0x2000;
    public static final int INFO_CODE_B = 0x2001;
    public static final int INFO_CODE_C = 0x2002;
    public static final int INFO_CODE_D = 0x2003;
    public static final int INFO_CODE_E = 0x2004;


    public static final int INFO_CODE_F = 0x2100;
    public static final int INFO_CODE_G = 0x2101;


    public static final int PARAM_CODE_A = 0x3000;
    public static final int PARAM_CODE_B = 0x3001;
    public static final int PARAM_CODE_C = 0x3002;
    public static final int PARAM_CODE_D = 0x3003;
    public static final int PARAM_CODE_E = 0x3004;


    /**
     * 判断该code是否为type0，即低4位为0
     *
     * @param code 入参code
     * @return 是否为type   0
     */
    public static boolean isTypeZero(int code) {
        // Only the low four bits count, so 0x1100 and 0x2100 both return true and 0x1101 returns
        // false.
        return (code & 0x0f) == 0x0;
    }


    /**
     * 判断该code是否为type1，即低4位为1
     *
     * @param code 入参code
     * @return 是否为type  1
     */
    public static boolean isTypeOne(int code) {
        // 0x1101 and 0x3101 return true; a code with low nibble 0x2 fails both this and
        // isTypeZero.
        return (code & 0x0f) == 0x1;
    }

}
