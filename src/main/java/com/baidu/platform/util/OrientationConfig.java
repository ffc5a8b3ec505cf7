package com.baidu.platform.util;

/**
 * The screen orientation the game asked for at init: 1 = landscape, 0 = portrait.
 */
public class OrientationConfig {
    public static int screenOrientation = 0;
}
