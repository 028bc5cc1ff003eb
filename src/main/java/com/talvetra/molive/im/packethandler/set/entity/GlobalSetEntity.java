/*
 * A serializable holder for a global message: a namespace string, with the NS_ constants naming
 * namespace values, an em string, and a body whose only data is a count. Apart from accessors, the
 * only method is a toString that prints namespace and em.
 */
package com.talvetra.molive.im.packethandler.set.entity;

import java.io.Serializable;

public class GlobalSetEntity implements Serializable {

    public static final String NS_RED = "become_red";// 添加定义变红成员的NSID;

    public static final String NS_MAIL_MESSAGE = "new_mail_message"; // 新通知
    public static final String NS_PRIVILEGE = "new_privilege"; // 新的特权

    private String nameSpace;
    private String em;
    private SetBodyEntity body;

    public static final String KEY_SETENTITY_ITEM = "key_setentity_item";

    public String getNameSpace() {
        return nameSpace;
    }

    public String getEm() {
        return em;
    }

    public SetBodyEntity getBody() {
        return body;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public void setBody(SetBodyEntity body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "nameSpace =" + nameSpace + ", em = " + em;
    }

    /**
     * This is a non-static inner class, so each instance keeps a hidden reference to an enclosing
     * GlobalSetEntity. Creating one needs an outer instance, and Java serialization writes that
     * outer object along with it.
     */
    public class SetBodyEntity implements Serializable {

        public static final int ENTER_TYPE_COLOR = 1;// 标准文字颜色
        public static final int ENTER_TYPE_IMG = 2;// 使用图片

        private int count;// 团队变红人数

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }


}
