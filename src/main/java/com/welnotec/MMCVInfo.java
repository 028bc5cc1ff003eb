/*
 * Holds one frame's analysis results as public arrays, most indexed first by face, along with
 * frame size, rotation, warp settings and head-pose matrices. MMCVJNI passes one shared instance
 * to native frame processing and returns it, so clone or copy_from is how a caller keeps a result.
 * copy_from duplicates both the outer arrays and each per-face row, so later writes to the source
 * do not show in the copy. It copies size, rotation, flip and the result arrays, but leaves
 * cameraDegree, isFrontCamera, the warp type and levels, frame_data and debug_info at whatever the
 * target already held.
 */
package com.welnotec;

import java.io.Serializable;

/**
 * 检测信息
 */
public class MMCVInfo implements Serializable
{
    // 一些基本配置信息
    public int      cameraDegree   = 0;
    public boolean  isFrontCamera  = false;
    /**
     * After copy_from from a source rotated 90 or 270 degrees, width and height hold the source's
     * height and width.
     */
    public int      width          = 0;                    // frame width
    public int      height         = 0;                    // frame height
    /**
     * Only exactly 90 and 270 trigger the size swap in copy_from; any other value, such as 180 or
     * -90, copies the size unchanged.
     */
    public int      rotate_degree  = 0;                    // rotate degree
    /**
     * Copied as is; copy_from does not mirror any coordinates.
     */
    public boolean  flip           = false;                // 是否水平反转

    //warp参数信息
    public int   warp_type   = 0;    //warp类型
    public float warp_level1 = 0.f;
    public float warp_level2 = 0.f;

    //图像数据
    public byte[]   frame_data   = null;

    //以下信息的第一维度为检测到的人脸个数
    public float[][]  face_rects            = null;     // [x1, y1, x2, y2] * face_num (face num = face_rects.length)
    public float[][]  originpic_face_rects  = null;     // 原图坐标经过warped的人脸框 [x1, y1, x2, y2] * face_num
    public float[][]  eye_open_probs        = null;     // [left_eye open prob, right eye open prob] * face_num
    public float[][]  landmarks68           = null;     // [[x1, y1], [x2, y2] ....[x68, y68]] * face_num = float[face_num][68 * 2]
    public float[][]  warped_landmarks68    = null;     // 大眼和瘦脸后对应的landmarks [[x1, y1], [x2, y2] ....[x68, y68]] * face_num = float[face_num][68 * 2]
    public float[][]  landmarks96           = null;     // [[x1, y1], [x2, y2] ....[x96, y96]  ..., [x1, y1], [x2, y2] ....[x96, y96]] * face_num = float[face_num][96 * 2]
    public float[][]  warped_landmarks96    = null;     // 大眼和瘦脸后对应的landmarks [[x1, y1], [x2, y2] ....[x96, y96]  ..., [x1, y1], [x2, y2] ....[x96, y96]] * face_num = float[face_num][96 * 2]
    public float[][]  landmarks104          = null;     // [[x1, y1], [x2, y2] ....[x104, y104]  ..., [x1, y1], [x2, y2] ....[x104, y104]] * face_num = float[face_num][104 * 2]
    public float[][]  warped_landmarks104   = null;     // 大眼和瘦脸后对应的landmarks [[x1, y1], [x2, y2] ....[x104, y104]  ..., [x1, y1], [x2, y2] ....[x104, y104]] * face_num = float[face_num][104 * 2]
    /**
     * One value per face, copied as a whole array with no face-count check.
     */
    public float[] face_rotate_degrees = null;     // 人脸的旋转角度
    /**
     * Per-face rows; copy_from copies them only when the outer length equals the face count in
     * effect at the end of copy_from.
     */
    public float[][]  qualities             = null;
    
    //warp点集
    public float[] src_warp_points  = null;     // [[x1, y1], [x2, y2]...]
    /**
     * Copied independently of src_warp_points; nothing here checks that the two lengths match.
     */
    public float[] dst_warp_points  = null;     // [[x1, y1], [x2, y2]...]

    // 表情系数
    public float[] expressions      = null;    // [happiness, disgust, sadness, anger, surprise, fear, neutral] * face_num
    // facerig 系数
    public float[] facerig_scores   = null;    // [shake_face_y, shake_face_x, nod_face_y, nod_face_x, left_eye, right_eye, mouth] * face_num
    // 优化后皮肤分割的阈值：[mean_r, mean_g, mean_b, std_r, std_g, std_b, green_pixels, cr_bottom, cr_top, cb_bottom, cb_top]
    public int[]   skin_threshold   = null;

    // 头部姿态相关信息
    public float[][]  euler_angles              = null;     // [[alpha, beta, gamma]] * face_num
    /**
     * Like every head-pose array below, copied only when its outer length matches the current face
     * count.
     */
    public float[][]  camera_matrixes           = null;     // [float[9]] * face_num
    public float[][]  rotation_matrixes         = null;     // [float[9]] * face_num
    public float[][]  rotation_vectors          = null;     // [float[3]] * face_num
    public float[][]  translation_vectors       = null;     // [float[3]] * face_num
    public float[][]  projection_matrixes       = null;     // [float[16]] * face_num
    /**
     * No row size is stated for this and the next array; copy_from treats them like the other
     * head-pose arrays.
     */
    public float[][]  modelview_matrixes        = null;
    public float[][]  projection_matrixes_opengl= null;

    // debug info
    public float[]  debug_info          = null;

    /**
     * Builds a fresh instance and delegates to copy_from, so the result has the copied fields and
     * default values for the rest.
     */
    @Override
    public MMCVInfo clone()
    {
        MMCVInfo tmp_info = new MMCVInfo();
        tmp_info.copy_from(this);
        return tmp_info;
    }

    /**
     * Deep-copies param into this object and returns false only when param is null. A field whose
     * source array is null, or that fails its face-count check, keeps its previous value here
     * rather than being cleared, so reusing one target object across frames can mix old and new
     * results.
     */
    public boolean copy_from(MMCVInfo param)
    {
        if (param == null)
        {
            return false;
        }

        this.width              = param.width;
        this.height             = param.height;

        // For a quarter turn the copy stores the dimensions swapped: a 640x480 source with
        // rotate_degree 90 yields width 480 and height 640.
        if (param.rotate_degree == 90 || param.rotate_degree  == 270)
        {
            this.height = param.width;
            this.width = param.height;
        }

        this.rotate_degree      = param.rotate_degree;
        this.flip               = param.flip;

        if (param.face_rotate_degrees != null)
        {
            // A single clone fully copies a one-dimensional array because its elements are
            // primitives.
            this.face_rotate_degrees = param.face_rotate_degrees.clone();
        }

        if (param.src_warp_points != null)
        {
            this.src_warp_points = param.src_warp_points.clone();
        }

        if (param.dst_warp_points != null)
        {
            this.dst_warp_points = param.dst_warp_points.clone();
        }

        if (param.skin_threshold != null)
        {
            this.skin_threshold = param.skin_threshold.clone();
        }

        if (param.dst_warp_points != null)
        {
            this.dst_warp_points = param.dst_warp_points.clone();
        }

        if (param.expressions != null)
        {
            this.expressions = param.expressions.clone();
        }

        if (param.facerig_scores != null)
        {
            this.facerig_scores = param.facerig_scores.clone();
        }

        // Face count that later arrays are checked against. Each of eye_open_probs, landmarks68,
        // face_rects and originpic_face_rects that is non-null overwrites it in turn, so the last
        // non-null one of those four decides, even when its length is 0. Example: eye_open_probs
        // has 2 rows, face_rects has 3 and originpic_face_rects is null, so the count becomes 3
        // and a landmarks96 with 2 rows is then skipped.
        int max_face_cnt = 0;
        if (param.eye_open_probs != null)
        {
            max_face_cnt = param.eye_open_probs.length;
            if (max_face_cnt > 0)
            {
                // Cloning the outer array copies only row references; the loop replaces each row
                // with its own copy.
                this.eye_open_probs = param.eye_open_probs.clone();

                for (int i = 0; i < max_face_cnt; ++i)
                {
                    // Stops at the first null row: that entry stays null and every later row keeps
                    // referring to param's own row object.
                    if (param.eye_open_probs[i] == null)
                    {
                        break;
                    }

                    this.eye_open_probs[i] = param.eye_open_probs[i].clone();
                }
            }
        }

        if (param.landmarks68 != null)
        {
            // Overwrites the face count whenever landmarks68 is non-null, even if eye_open_probs
            // set it already.
            max_face_cnt = param.landmarks68.length;
            if (max_face_cnt > 0)
            {
                this.landmarks68 = param.landmarks68.clone();

                for (int i = 0; i < max_face_cnt; ++i)
                {
                    if (param.landmarks68[i] == null)
                    {
                        break;
                    }

                    this.landmarks68[i] = param.landmarks68[i].clone();
                }
            }
        }

        if (param.face_rects != null)
        {
            max_face_cnt = param.face_rects.length;
            if (max_face_cnt > 0)
            {
                this.face_rects = param.face_rects.clone();

                for (int i = 0; i < max_face_cnt; ++i)
                {
                    if (param.face_rects[i] == null)
                    {
                        break;
                    }

                    this.face_rects[i] = param.face_rects[i].clone();
                }
            }
        }

        if (param.originpic_face_rects != null)
        {
            max_face_cnt = param.originpic_face_rects.length;
            if (max_face_cnt > 0)
            {
                this.originpic_face_rects = param.originpic_face_rects.clone();

                for (int i = 0; i < max_face_cnt; ++i)
                {
                    if (param.originpic_face_rects[i] == null)
                    {
                        break;
                    }

                    this.originpic_face_rects[i] = param.originpic_face_rects[i].clone();
                }
            }
        }

        // Unlike the four arrays above, landmarks96 is copied only when its row count equals
        // max_face_cnt and does not change that count. With max_face_cnt 0, an empty non-null
        // array still passes and is copied as empty.
        if (param.landmarks96 != null
                && param.landmarks96.length == max_face_cnt)
        {
            this.landmarks96 = param.landmarks96.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.landmarks96[i] == null)
                {
                    break;
                }

                this.landmarks96[i] = param.landmarks96[i].clone();
            }
        }

        if (param.landmarks104 != null
                && param.landmarks104.length == max_face_cnt)
        {
            this.landmarks104 = param.landmarks104.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.landmarks104[i] == null)
                {
                    break;
                }

                this.landmarks104[i] = param.landmarks104[i].clone();
            }
        }

        // A non-null warped_landmarks68 resets the face count, so the warped 96 and 104 arrays and
        // every head-pose array after them are checked against its length instead. Example:
        // face_rects has 2 rows but warped_landmarks68 has 1, so a 2-row euler_angles is skipped.
        if (param.warped_landmarks68 != null)
        {
            max_face_cnt = param.warped_landmarks68.length;
            if (max_face_cnt > 0)
            {
                this.warped_landmarks68 = param.warped_landmarks68.clone();

                for (int i = 0; i < max_face_cnt; ++i)
                {
                    if (param.warped_landmarks68[i] == null)
                    {
                        break;
                    }

                    this.warped_landmarks68[i] = param.warped_landmarks68[i].clone();
                }
            }
        }

        if (param.warped_landmarks96 != null
                && param.warped_landmarks96.length == max_face_cnt)
        {
            this.warped_landmarks96 = param.warped_landmarks96.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.warped_landmarks96[i] == null)
                {
                    break;
                }

                this.warped_landmarks96[i] = param.warped_landmarks96[i].clone();
            }
        }

        if (param.warped_landmarks104 != null
                && param.warped_landmarks104.length == max_face_cnt)
        {
            this.warped_landmarks104 = param.warped_landmarks104.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.warped_landmarks104[i] == null)
                {
                    break;
                }

                this.warped_landmarks104[i] = param.warped_landmarks104[i].clone();
            }
        }

        // From here on each head-pose array is copied row by row under the same count check.
        if (param.euler_angles != null
                && param.euler_angles.length == max_face_cnt)
        {
            this.euler_angles = param.euler_angles.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.euler_angles[i] == null)
                {
                    break;
                }

                this.euler_angles[i] = param.euler_angles[i].clone();
            }
        }

        if (param.camera_matrixes != null
                && param.camera_matrixes.length == max_face_cnt)
        {
            this.camera_matrixes = param.camera_matrixes.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.camera_matrixes[i] == null)
                {
                    break;
                }

                this.camera_matrixes[i] = param.camera_matrixes[i].clone();
            }
        }

        if (param.rotation_matrixes != null
                && param.rotation_matrixes.length == max_face_cnt)
        {
            this.rotation_matrixes = param.rotation_matrixes.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.rotation_matrixes[i] == null)
                {
                    break;
                }

                this.rotation_matrixes[i] = param.rotation_matrixes[i].clone();
            }
        }

        if (param.rotation_vectors != null
                && param.rotation_vectors.length == max_face_cnt)
        {
            this.rotation_vectors = param.rotation_vectors.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.rotation_vectors[i] == null)
                {
                    break;
                }

                this.rotation_vectors[i] = param.rotation_vectors[i].clone();
            }
        }

        if (param.translation_vectors != null
                && param.translation_vectors.length == max_face_cnt)
        {
            this.translation_vectors = param.translation_vectors.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.translation_vectors[i] == null)
                {
                    break;
                }

                this.translation_vectors[i] = param.translation_vectors[i].clone();
            }
        }

        if (param.projection_matrixes != null
                && param.projection_matrixes.length == max_face_cnt)
        {
            this.projection_matrixes = param.projection_matrixes.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.projection_matrixes[i] == null)
                {
                    break;
                }

                this.projection_matrixes[i] = param.projection_matrixes[i].clone();
            }
        }

        if (param.modelview_matrixes != null
                && param.modelview_matrixes.length == max_face_cnt)
        {
            this.modelview_matrixes = param.modelview_matrixes.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.modelview_matrixes[i] == null)
                {
                    break;
                }

                this.modelview_matrixes[i] = param.modelview_matrixes[i].clone();
            }
        }

        if (param.projection_matrixes_opengl != null
                && param.projection_matrixes_opengl.length == max_face_cnt)
        {
            this.projection_matrixes_opengl = param.projection_matrixes_opengl.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.projection_matrixes_opengl[i] == null)
                {
                    break;
                }

                this.projection_matrixes_opengl[i] = param.projection_matrixes_opengl[i].clone();
            }
        }

        // Checked last, against the same count as the head-pose arrays.
        if (param.qualities != null
                && param.qualities.length == max_face_cnt)
        {
            this.qualities = param.qualities.clone();

            for (int i = 0; i < max_face_cnt; ++i)
            {
                if (param.qualities[i] == null)
                {
                    break;
                }

                this.qualities[i] = param.qualities[i].clone();
            }
        }

        // Returned for any non-null param; skipped arrays do not change the result.
        return true;
    }
}
