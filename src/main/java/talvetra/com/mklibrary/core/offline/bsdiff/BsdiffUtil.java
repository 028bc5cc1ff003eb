/*
 * Loads the native bsdiff library on class load and exposes apply_patch.
 */
package talvetra.com.mklibrary.core.offline.bsdiff;

public class BsdiffUtil
{
	static
	{
		System.loadLibrary("bsdiff");
	}

	public static native int apply_patch(String oldfile, String newfile, String patch);
}
