// Stand-in for the Geetest GT3 captcha SDK (not served by any registry): the bind step's error callback.
package com.geetest.gt3unbindsdk.Bind;

public class GT3GeetestBind {
    public interface BindCallback {
        void onBindError(String error, String errorcode);
    }
}
