// Stand-in for the Appache ads library's icon ad (not served here): an AdsDialog whose loaded
// icon is a plain solid placeholder bitmap.
package com.appache.appacheads;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AdsIcon extends AdsDialog {
    private Bitmap image;

    public Bitmap getImage() {
        if (!isLoaded()) {
            return null;
        }
        if (image == null) {
            image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(0, 160, 200));
        }
        return image;
    }
}
