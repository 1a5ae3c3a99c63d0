/*
 * Keeps a bounded queue of the latest volumes and draws them as right-aligned columns. Any thread
 * may feed the queue through receive, while onDraw runs on the UI thread. The queue is the only
 * state the two share, and both sides lock it. Layout attributes read once at construction fix the
 * column count, colour, anchoring edge and style.
 */
package com.talvenia.voicerecordingvisualizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws the last numColumns volumes (0..128) received from RecordingSampler as columns in
 * renderColor, from the top, the bottom or both edges, as bars or pixel blocks, older ones faded
 * with the fade flag.
 */
public class VisualizerView extends View {

    private static final int MAX_VOLUME = 128;
    /**
     * renderRange 1 anchors columns at the top and 2 at the bottom; any other value centres them,
     * so they grow from both edges.
     */
    private static final int RENDER_RANGE_TOP = 1;
    private static final int RENDER_RANGE_BOTTOM = 2;
    /**
     * renderType is a bit set: bit 2 fades older columns and bit 4 draws blocks. The default 1
     * sets neither, giving plain solid bars.
     */
    private static final int RENDER_TYPE_FADE = 2;
    private static final int RENDER_TYPE_PIXEL = 4;

    private final int mNumColumns;
    private final int mRenderRange;
    private final int mType;
    private final Paint mPaint = new Paint();
    private final ArrayDeque<Integer> mVolumes = new ArrayDeque<>();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray args = context.obtainStyledAttributes(attrs, R.styleable.visualizerView);
        mNumColumns = args.getInteger(R.styleable.visualizerView_numColumns, 20);
        mPaint.setColor(args.getColor(R.styleable.visualizerView_renderColor, Color.WHITE));
        mRenderRange = args.getInt(R.styleable.visualizerView_renderRange, RENDER_RANGE_BOTTOM);
        mType = args.getInt(R.styleable.visualizerView_renderType, 1);
        args.recycle();
    }

    /** Takes a volume from any thread and redraws. */
    public void receive(int volume) {
        synchronized (mVolumes) {
            mVolumes.addLast(volume);
            // Drops the oldest entries so no more than mNumColumns remain.
            while (mVolumes.size() > mNumColumns) {
                mVolumes.removeFirst();
            }
        }
        // Uses postInvalidate rather than invalidate because callers such as the sampler's timer
        // thread are not the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Integer[] volumes;
        synchronized (mVolumes) {
            // Copies the queue so the drawing below does not hold the lock.
            volumes = mVolumes.toArray(new Integer[0]);
        }
        float columnWidth = getWidth() / (float) mNumColumns;
        float gap = columnWidth / 5;
        int alpha = mPaint.getAlpha();
        for (int i = 0; i < volumes.length; i++) {
            // Clamps above 128; for example, a view 100 px high and volume 32 give a column 25 px
            // tall.
            float height = getHeight() * Math.min(volumes[i], MAX_VOLUME) / (float) MAX_VOLUME;
            float top = mRenderRange == RENDER_RANGE_TOP ? 0
                    : mRenderRange == RENDER_RANGE_BOTTOM ? getHeight() - height : (getHeight() - height) / 2;
            // Puts the newest column at the right edge. With 20 columns in 240 px (12 px each) and
            // two volumes, columns start at 216 and 228, leaving the empty slots on the left.
            float left = (mNumColumns - volumes.length + i) * columnWidth;
            if ((mType & RENDER_TYPE_FADE) != 0) {
                // The oldest column (i = 0) gets alpha / length and the newest gets full alpha;
                // two volumes with alpha 255 give 127 and 255.
                mPaint.setAlpha(alpha * (i + 1) / volumes.length);
            }
            if ((mType & RENDER_TYPE_PIXEL) != 0) {
                // Draws only whole squares of side columnWidth minus gap that fit inside the
                // height, so a column shorter than one square draws nothing.
                for (float y = top; y + columnWidth - gap <= top + height; y += columnWidth) {
                    canvas.drawRect(left, y, left + columnWidth - gap, y + columnWidth - gap, mPaint);
                }
            } else {
                canvas.drawRect(left, top, left + columnWidth - gap, top + height, mPaint);
            }
        }
        // Fading changes the shared paint, so its alpha is restored here; otherwise each frame
        // would start dimmer.
        mPaint.setAlpha(alpha);
    }
}
