/*
 * Decodes an int of bit flags into UI options, with each getter testing one bit. For example,
 * flags 0x48 set FLAG_HIDE_HEADER (0x08) and FLAG_LANDSCAPE (0x40), so isHeaderHidden and
 * isLandscape return true and the others return false.
 */
package talvetra.com.mklibrary.core.ui;

public class UiFlags
{
	public static final int FLAG_HIDE_RIGHT_BUTTON = 0x00000002;
	public static final int FLAG_HIDE_HEADER = 0x00000008;
	public static final int FLAG_AUTO_ORIENTATION = 0x00000010;
	public static final int FLAG_LANDSCAPE = 0x00000040;
	public static final int FLAG_FULLSCREEN = 0x00000080;

	/**
	 * The -1 initial value is always replaced by the constructor.
	 */
	private int uiFlags = -1;

	public UiFlags(int flags)
	{
		uiFlags = flags;
	}
	
	public boolean isRightButtonHidden()
	{
		return (uiFlags & FLAG_HIDE_RIGHT_BUTTON) == FLAG_HIDE_RIGHT_BUTTON;
	}
	
	public boolean isHeaderHidden()
	{
		return (uiFlags & FLAG_HIDE_HEADER) == FLAG_HIDE_HEADER;
	}
	
	public boolean isAutoOrientation()
	{
		return (uiFlags & FLAG_AUTO_ORIENTATION) == FLAG_AUTO_ORIENTATION;
	}
	
	public boolean isLandscape()
	{
		return (uiFlags & FLAG_LANDSCAPE) == FLAG_LANDSCAPE;
	}
	
	public boolean isFullscreen()
	{
		return (uiFlags & FLAG_FULLSCREEN) == FLAG_FULLSCREEN;
	}
}
