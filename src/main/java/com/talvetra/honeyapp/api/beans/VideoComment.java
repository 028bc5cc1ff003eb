/*
 * A CommonCommentBean plus a protected int type that starts at 0.
 */
package com.talvetra.honeyapp.api.beans;

public class VideoComment extends CommonCommentBean {
    protected int type = 0;

}
