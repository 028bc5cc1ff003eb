// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the captcha button's texts.
package com.geetest.gt3unbindsdk;

public class Gt3GeetestTestMsg {
    public String getNormalText() {
        return "点击按钮进行验证";
    }

    public String getJianceText() {
        return "智能检测中";
    }

    public String getWaitText() {
        return "请完成验证";
    }

    public String getSuccessText() {
        return "验证成功";
    }

    public String getOvertime() {
        return "网络超时，请重试";
    }

    public String getClockgeet() {
        return "尝试过多，请稍后重试";
    }
}
