/*
 * Classifies phone numbers and passwords by matching them against regular expressions. Each method
 * compiles its patterns on every call and uses matches, so a pattern must cover the whole input.
 */
package com.talvetra.honeyapp.foundation.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidator {

    private static int minLength = 6;

    private static String cmccPattern = "";
    private static String cuccPattern = "";
    private static String ctccPattern = "";

    /**
     * Matches input made only of digits, six or more of them, such as "123456", so a password like
     * that is rejected even when it passes the other checks.
     */
    private static String digitsPattern = "[0-9]{6,}";
    private static String illegalPattern = "";
    private static String passwordPattern = "";
    private static String validPattern = "";

    public enum PasswordStrength {
        OK,
        LENGTH_SHORT,
        CONTAINS_ILLEGAL
    }

    /**
     * A number counts as mobile if any one of the three patterns matches it in full.
     */
    public static boolean isMobileNumber(String phoneNum) {
        Pattern cmccP = Pattern.compile(cmccPattern);
        Pattern cuccP = Pattern.compile(cuccPattern);
        Pattern ctccP = Pattern.compile(ctccPattern);
        return cmccP.matcher(phoneNum).matches() || cuccP.matcher(phoneNum).matches() || ctccP.matcher(phoneNum).matches();
    }

    public static PasswordStrength checkPasswordStrength(String pwd) {
        PasswordStrength passwordStrength;
        // Null, empty and short input all yield LENGTH_SHORT before any pattern runs; with the
        // minimum of 6, "abc12" stops here.
        if (pwd == null || TextUtils.isEmpty(pwd) || pwd.length() < minLength) {
            passwordStrength = PasswordStrength.LENGTH_SHORT;
        } else {
            Pattern p = Pattern.compile(passwordPattern);
            if (!p.matcher(pwd).matches()) {
                passwordStrength = PasswordStrength.CONTAINS_ILLEGAL;
            } else {
                Pattern p1 = Pattern.compile(digitsPattern);
                Pattern p2 = Pattern.compile(illegalPattern);
                // After passing the general password pattern, input that also matches the
                // all-digits or illegal pattern is still reported as CONTAINS_ILLEGAL.
                if (p1.matcher(pwd).matches() || p2.matcher(pwd).matches()) {
                    passwordStrength = PasswordStrength.CONTAINS_ILLEGAL;
                } else {
                    passwordStrength = PasswordStrength.OK;
                }
            }
        }
        return passwordStrength;
    }

    public static boolean matchesValidFormat(String str) {
        Pattern p = Pattern.compile(validPattern);
        return p.matcher(str).matches();
    }


}
