/*
 * Integer filter codes 1 to 4, read by the FilterBitmapFactroy switch.
 */
package com.ixlazo.opencvlib.effect;

public class FilterType {
    public static final int COLOR_ENHANCE_FILTER = 1;
    public static final int BLACK_WHITE_FILTER = 2;
    public static final int MAGIC_FILTER = 3;
    public static final int GARY_FILTER = 4;
}
