/*
 * Custom View that draws a ring progress indicator: a grey full circle, a blue arc from the top
 * that grows clockwise with progress out of 100, and the percentage in the middle. setProgress and
 * onDraw are both synchronized on the view, so a worker thread can update the value while drawing
 * reads it.
 */
package com.renrivik.administrator.chomeyun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 可在子线程中调用
	 */
	public synchronized void setProgress(int progress) {
		// Values above 100 are capped, so 130 draws as 100%.
		this.progress = Math.min(progress, max);
		// postInvalidate is used instead of invalidate because this may run off the UI thread.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = 12;
		// Leaves one stroke width of margin; a 200 by 300 view gives a radius of 100 - 12 = 88.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		// The arc starts at -90 degrees (12 o'clock) and sweeps 360 * progress / 100 in float, so
		// a progress of 25 gives 90 degrees.
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is radius / 2 and the baseline drops by radius / 6 to centre it roughly; a
		// radius of 88 gives size 44 and an offset of about 14.7.
		canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
	}
}
