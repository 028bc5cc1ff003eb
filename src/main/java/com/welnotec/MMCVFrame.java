package com.welnotec;

import java.io.Serializable;

/**
 * Settings for one frame passed to the native face pipeline. The switches turn individual stages
 * on or off.
 */
public class MMCVFrame implements Serializable {
    //input,output
    public byte frame_data[] = null;
    public int frame_data_int32[] = null;

    //feature
    public byte facerig_feature[] = null;
    //input
    public int format = Format.NV21;
    public int width = 0;  //Original width
    public int height = 0; //Original height
    public int width_step = 0;
    public boolean is_front_camera = true;
    public int rotate_degree = RotateType.ROTATE0;
    /**
     * Defaults differ from rotate_degree: 90 here, 0 there.
     */
    public int restore_degree = RotateType.ROTATE90;
    public int gravity = Gravity.W;
    /**
     * Default of 3 faces per frame.
     */
    public int max_face_num = 3;
    public boolean debug_switch = true;
    public boolean draw_points = false;     //if draw the face_points in  MMCVInfo result
    public boolean kpnts_detect_switch = false;
    public boolean stable_switch = true;    //will do smooth
    public boolean lk_stable_switch = true;
    public boolean pos_esti_switch = true; //will do pose estimate[pitch yaw roll]
    public boolean beauty_switch = false;
    public boolean quality_switch = false; //if to judge the quality of the captured face
    public boolean skin_switch = false;
    public boolean expression_switch = false; //if to judge smile, or thrill, or sad, or default
    public boolean eye_classify_switch = true; // if to judge the eye's status: open or close
    public boolean single_frame_switch = false; //if to indicate that the camera is single_frame mode, for real time reason to set this mode
    public boolean asynchronous_face_detect = false;

    /**
     * Takes a WarpType value. 0 (NONE) applies no warp, and then the levels below have no use.
     */
    public int warp_type = 0;  //vary with WarpType
    public float warp_level1 = 0.0f; //for expand width (range from 0.0f to 1.0f)
    public float warp_level2 = 0.0f; //for expand height (range from 0.0f to 1.0f)
    //Warp mode

    public class WarpType {
        /**
         * The ids 0 to 9 are codes, not an order or strength.
         */
        public static final int NONE = 0;
        public static final int THIN_FACE_BIG_EYE = 1;
        public static final int SHORT_FACE_BIG_EYE = 2;
        public static final int AWL_FACE_BIG_EYE = 3;
        public static final int BIG_HEAD = 4;
        public static final int TINY_FACE_BIG_EYE = 5;
        public static final int SMALL_FACE_BIG_EYE = 6;
        public static final int RECTANGLE_FACE_SMALL_FEATURE = 7;
        public static final int PEAR_FACE_SMALL_EYE_BIG_MOUTH = 8;
        public static final int THIN_FACE_BIG_EYE1 = 9;
    }

    //Rotation degree
    public class RotateType {
        /**
         * Values are degrees, not indexes. Pass 90, not 1, for a quarter turn.
         */
        public static final int ROTATE0 = 0;
        public static final int ROTATE90 = 90;
        public static final int ROTATE180 = 180;
        public static final int ROTATE270 = 270;
    }

    //Direction
    public class Gravity {
        /**
         * Not contiguous: W to E are 0 to 4, the north values are negative, and Up and Dn are 8
         * and 9. Compare against the constants, not a range.
         */
        public static final int W = 0;
        public static final int SW = 1;
        public static final int S = 2;
        public static final int SE = 3;
        public static final int E = 4;
        public static final int N = -2;
        public static final int NE = -3;
        public static final int NW = -1;
        public static final int Up = 8;
        public static final int Dn = 9;
    }

    //Format
    public class Format {
        /**
         * Codes are not sequential: NV21 is 17, ARGB is 5, RGBA is 32. NONE is 0, so a zeroed
         * format means no format.
         */
        public static final int NONE = 0;
        public static final int NV21 = 17;
        public static final int NV12 = 18;
        public static final int ARGB = 5;
        public static final int RGBA = 32;
    }
}
