/*
 * Holds a single fixed patch version code constant for hotfix code.
 */
package com.talvetra.honeyapp.hotfix;

/**
 * 补丁相关常量
 */
public final class PatchConstants
{
	public static final int PATCH_VERSION_CODE = 261;
}
