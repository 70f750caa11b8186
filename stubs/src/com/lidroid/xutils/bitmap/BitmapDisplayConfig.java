/*
 * Stand-in for xUtils 2's BitmapDisplayConfig: the display settings handed to a load callback.
 * The app sets none, so it holds none.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
