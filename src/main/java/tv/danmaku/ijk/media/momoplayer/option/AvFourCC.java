/*
 * Holds SDL pixel-format FourCC codes as public, mutable static ints; the class is marked
 * deprecated.
 */
package tv.danmaku.ijk.media.momoplayer.option;

@Deprecated
public class AvFourCC {
    public static int SDL_FCC_YV12	= 0x32315659;	// YV12  YYYY + VV + UU
    public static int SDL_FCC_RV16  = 0x36315652;
    public static int SDL_FCC_RV32	= 0x32335652;
}
