// Stand-in for Google Mobile Ads' banner AdView: a View that draws a plain banner placeholder
// once an ad has been requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint();
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks loaded at once with no fetch; the real AdView loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText("AD", getWidth() / 2f - paint.measureText("AD") / 2, getHeight() * 0.7f, paint);
    }
}
