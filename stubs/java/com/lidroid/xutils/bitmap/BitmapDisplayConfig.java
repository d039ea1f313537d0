// Small working replacement of xUtils' BitmapDisplayConfig: the app only declares a field of this
// type, so the type is empty.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
