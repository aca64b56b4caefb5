/*
 * Draws a grey track over the whole view and, on top of it, an orange fill that rises from the
 * bottom in proportion to progress / max. setMax and setProgress only store the value and
 * invalidate, so the fill is recomputed on the next draw.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical progress bar: the track, filled from the bottom up by progress / max.
 */
public class VerticalProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress = 0;

    public VerticalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The fraction is clamped to 0..1, and max of 0 or less gives 0, which avoids dividing by
        // zero. Progress above max fills the bar and a negative value leaves it empty.
        float part = max > 0 ? Math.min(1f, Math.max(0f, (float) progress / max)) : 0f;
        paint.setColor(Color.parseColor("#FA6400"));
        // The fill's top edge is height × (1 − part): with progress 30 of 100 on a 200px view it
        // starts at 140, so the bottom 60px are orange.
        canvas.drawRect(0, getHeight() * (1 - part), getWidth(), getHeight(), paint);
    }
}
