// Stand-in for the Appache ads library's icon ad (not served here): an AdsDialog whose loaded
// icon is a plain solid placeholder bitmap.
package com.appache.appacheads;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AdsIcon extends AdsDialog {
    public Bitmap getImage() {
        if (!isLoaded()) {
            return null;
        }
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(0, 160, 200));
        return icon;
    }
}
