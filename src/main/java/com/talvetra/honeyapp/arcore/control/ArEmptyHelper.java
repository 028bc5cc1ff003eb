package com.talvetra.honeyapp.arcore.control;

/**
 * Description :空实现方法
 */
public class ArEmptyHelper {
}
