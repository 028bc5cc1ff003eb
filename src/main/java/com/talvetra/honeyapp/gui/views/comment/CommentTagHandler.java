/*
 * Renders a comment line as styled text. getHtmlTemplate picks an HTML template holding empty
 * user, content and time tags. handleTag fills each tag with this instance's values when the HTML
 * parser reports that tag's closing event, so each value lands inside the font color span around
 * it.
 */
package com.talvetra.honeyapp.gui.views.comment;

import android.text.Editable;
import android.text.Html;

import com.talvetra.honeyapp.api.beans.CommonCommentBean;

import org.xml.sax.XMLReader;

public class CommentTagHandler implements Html.TagHandler {
    private static String WITHOUT_USER_TEMPLATE = "<font color='#ffffff' ><content/></font><font color='#A5A5A5' ><time/></font>";
    public static String WITH_USER_TEMPLATE = "<font color='#ffffff' ><user/></font><font color='#ffffff' ><content/></font><font color='#A5A5A5' ><time/></font>";

    private CommonCommentBean.AtEntity user = null;
    private String content = "";
    private String time = "";

    private int spanStart = 0;
    private int spanEnd = 0;

    public CommentTagHandler(CommonCommentBean.AtEntity user, String content, String time) {
        this.user = user;
        this.content = (content == null) ? "" : content;
        this.time = time;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // For user "ann", content "hi" and time "3m", the three handled tags produce "@annhi  3m":
        // there is no separator between user and content, and two spaces come before the time.
        if (!opening) { //结束标签
            if (tag.equals("user")) {
                if (user != null) {
                    output.append("@" + user.getName());
                }
            } else if (tag.equals("content")) {
                output.append(content);
            } else if (tag.equals("time")) {
                output.append("  " + time);
            }
        }
    }

    public String getHtmlTemplate() {
        return user == null ? WITHOUT_USER_TEMPLATE : WITH_USER_TEMPLATE;
    }
}
