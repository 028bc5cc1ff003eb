package com.talvetra.honeyapp.data.bus;

/**
 * Default event holder
 * 默认事件
 */
public class DefaultEventHolder extends EventHolder {
}
