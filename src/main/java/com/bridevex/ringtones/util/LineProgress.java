/*
 * Keeps a clamped percentage and redraws on each change. onDraw paints the full track, then the
 * bar over it.
 */
package com.bridevex.ringtones.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin progress line: the first progress percent of its width drawn in colour on grey. */
public class LineProgress extends View {
    private final Paint track = new Paint();
    private final Paint line = new Paint();
    private int progress;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.LTGRAY);
        line.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0. invalidate schedules
        // the redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first, so the bar paints over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // Float division keeps fractions: a width of 300 at 33 percent draws to 99 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), line);
    }
}
