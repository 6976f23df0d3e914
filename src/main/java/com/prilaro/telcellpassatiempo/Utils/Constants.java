package com.prilaro.telcellpassatiempo.Utils;

public class Constants {

    /**
     * Size of the first measured wheel, reused by later wheels; -1 until one is measured.
     */
    public static int WHEEL_HEIGHT = -1;
    /**
     * Set together with WHEEL_HEIGHT. Either one at -1 means no wheel is measured yet.
     */
    public static int WHEEL_WIDTH = -1;
}
