package talvetra.com.mklibrary.core.ui;

public class UiFlags
{
	/**
	 * Each value is a single bit, so they can be OR'd together. For example, 0x0A sets 2 and 8.
	 */
	public static final int FLAG_VALUE_2 = 0x00000002;
	public static final int FLAG_VALUE_8 = 0x00000008;
	public static final int FLAG_VALUE_16 = 0x00000010;
	public static final int FLAG_VALUE_64 = 0x00000040;
	public static final int FLAG_VALUE_128 = 0x00000080;

	/**
	 * The constructor always replaces this -1 (all bits set).
	 */
	private int uiFlags = -1;

	public UiFlags(int flags)
	{
		uiFlags = flags;
	}
	
	/**
	 * True only when this exact bit is set; other bits are ignored.
	 */
	public boolean hasFlag2()
	{
		return (uiFlags & FLAG_VALUE_2) == FLAG_VALUE_2;
	}
	
	public boolean hasFlag8()
	{
		return (uiFlags & FLAG_VALUE_8) == FLAG_VALUE_8;
	}
	
	public boolean hasFlag16()
	{
		return (uiFlags & FLAG_VALUE_16) == FLAG_VALUE_16;
	}
	
	public boolean hasFlag64()
	{
		return (uiFlags & FLAG_VALUE_64) == FLAG_VALUE_64;
	}
	
	public boolean hasFlag128()
	{
		return (uiFlags & FLAG_VALUE_128) == FLAG_VALUE_128;
	}
}
