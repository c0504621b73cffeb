package com.norrozo.zgcszk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A dashed line through the middle of the view, along its longer side, in the colour and stroke
 * width (px) JS sets. Dashes and gaps are three stroke widths long.
 */
public class RCTDashLine extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RCTDashLine(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        setStrokeWidth(1);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
        float dash = Math.max(strokeWidth, 1) * 3;
        mPaint.setPathEffect(new DashPathEffect(new float[] {dash, dash}, 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        mPath.reset();
        if (w >= h) {
            mPath.moveTo(0, h / 2f);
            mPath.lineTo(w, h / 2f);
        } else {
            mPath.moveTo(w / 2f, 0);
            mPath.lineTo(w / 2f, h);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
