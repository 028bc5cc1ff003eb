/*
 * Declares the push service's app ID and app key as shared string constants.
 */
package com.talvetra.honeyapp;

/**
 * 配置小米的各种key
 */
public interface MiPushConfig {
    String MI_APP_ID = "YOUR_MI_APP_ID";
    String MI_APP_KEY = "YOUR_MI_APP_KEY";
}
