/*
 * Groups permission name strings as constants in nested final classes; the push group holds the
 * push receive permission.
 */
package com.talvetra.honeyapp;

/**
 * 定义权限字符串的类
 */
@SuppressWarnings("ALL")
public final class PermissionNames {

    /**
     * 权限字符串, PushSDK
     */
    public static final class PushPermission {

        public static final String PERMISSION_MIPUSH_RECEIVE = "com.talvetra.honeyapp.permission.MIPUSH_RECEIVE";

    }
}
