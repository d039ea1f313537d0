/*
 * Draws a gray dashed horizontal line through the vertical middle of the view, across its full
 * width. The paint and path are created once, and the path is rebuilt on each draw.
 */
package com.beldevo.client.uxiang.androidext.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平虚线
 */
public class MyDashedLine extends View {

    private Paint paint;

    private Path path;

    public MyDashedLine(Context context) {
        this(context, null);
    }

    public MyDashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(2);
        // Dashes are 8px long with 6px gaps, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] {8, 6}, 0));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the current height: a 4px-tall view draws its line at y=2.
        float y = getHeight() / 2f;
        path.reset();
        path.moveTo(0, y);
        path.lineTo(getWidth(), y);
        canvas.drawPath(path, paint);
    }
}
