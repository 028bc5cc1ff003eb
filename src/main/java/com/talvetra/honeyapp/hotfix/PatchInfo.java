/*
 * Plain holder for one patch's base version, patch version, download URL and signature, filled by
 * PatchCheckResult.
 */
package com.talvetra.honeyapp.hotfix;

public class PatchInfo
{
	public int baseVersion;

	public int patchVersion;

	public String patchUrl;

	public String patchSign;

	@Override
	public String toString()
	{
		return "baseVersion=" + baseVersion + ", patchVersion=" + patchVersion + ", patchUrl=" + patchUrl + ", patchSign=" + patchSign;
	}
}
