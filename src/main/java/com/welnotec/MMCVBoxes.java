/*
 * Carries one frame's input settings, plus the boxes and per-class scores produced for that frame,
 * and can copy itself. copy_from copies the size, box count, box rectangles and class name list
 * from another instance. clone builds a new instance through copy_from.
 */
package com.welnotec;

import java.io.Serializable;

public class MMCVBoxes implements Serializable {
    public class SupportedClasses {
        public static final int bg = 0;
        public static final int heart = 1;
        public static final int yearh = 2;
        public static final int one = 3;
        public static final int baoquan = 4;
        public static final int five = 5;
    }
    public String[] class_names_list = null;

    //input
    public int width = 0;
    public int height = 0;
    public int format = MMCVFrame.Format.NV21;
    public int rotate_degree = MMCVFrame.RotateType.ROTATE0;
    public boolean flip = false;
    public byte[] frame_data = null;
    public int[] frame_data_int32 = null;

    //output
    public int return_box_num = 0;
    public float[][] rects = null; // rect[num][format(x_cent, y_cent, width, height) ] will rotate automatially

    public float[][] scores = null;//scores[num][gestures]

    /**
     * The copy holds only what copy_from carries; scores, frame data, format, rotation and flip
     * stay at their defaults.
     */
    public MMCVBoxes clone() {
        MMCVBoxes tmp_info = new MMCVBoxes();
        tmp_info.copy_from(this);
        return tmp_info;
    }


    public boolean copy_from(MMCVBoxes param) {
        boolean ret = false;
        // A null argument leaves this object unchanged and returns false.
        if (param == null) {
            ret = false;
        } else {
            this.width = param.width;
            this.height = param.height;
            this.return_box_num = param.return_box_num;

            if (param.rects != null && param.rects.length > 0) {
                // Cloning the outer array alone would share the row arrays, so each row is cloned
                // again. Rows after the first null row stay shared with the source.
                this.rects = param.rects.clone();
                for (int i = 0; i < param.rects.length; i++) {
                    if (param.rects[i] == null)
                        break;  //TODO:for safe maybe break

                    this.rects[i] = param.rects[i].clone();
                }
            }

            if (param.class_names_list != null && param.class_names_list.length > 0) {
                this.class_names_list = param.class_names_list.clone();
                for (int i = 0; i < param.class_names_list.length; i++) {
                    if (param.class_names_list[i] == null)
                        break;  //TODO:for safe maybe break

                    this.class_names_list[i] = new String(class_names_list[i]);
                }
            }
            ret = true;
        }
        return ret;
    }
}
