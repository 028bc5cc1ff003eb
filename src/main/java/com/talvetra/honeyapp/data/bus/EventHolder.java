package com.talvetra.honeyapp.data.bus;

/**
 * Category  for event distribution
 * 事件的不同分类
 */

public abstract class EventHolder {

    // 系统级（UI）
    // 用户级（User）
    // 群组级（Group）
    // 聊天级（Chat）
}
