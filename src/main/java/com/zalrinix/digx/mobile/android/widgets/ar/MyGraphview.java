/*
 * Draws a pie chart in onDraw from the values and labels given at construction. It sums the
 * values, turns each value into an arc with its share of 360 degrees, starting at the 3 o'clock
 * direction and going clockwise, and writes each label at 65% of the radius along its slice's
 * middle angle.
 */
package com.zalrinix.digx.mobile.android.widgets.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Pie chart: one slice per value, sized by its share of the total, with its label in the slice.
 */
public class MyGraphview extends View {

	/**
	 * Colours repeat from the first after six slices, through i % COLORS.length.
	 */
	private static final int[] COLORS = { Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
			Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x8E, 0x24, 0xAA),
			Color.rgb(0x00, 0x89, 0x7B) };
	private final float[] values;
	/**
	 * Needs at least as many entries as values, since labels[i] is read for each slice.
	 */
	private final String[] labels;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public MyGraphview(Context context, float[] values, String[] labels) {
		super(context);
		this.values = values;
		this.labels = labels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (float v : values) {
			total += v;
		}
		// A total of zero or less draws nothing, which also avoids dividing by zero below.
		if (total <= 0) {
			return;
		}
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setTextAlign(Paint.Align.CENTER);
		// A radius of 200 px gives text 25 px high.
		paint.setTextSize(radius / 8);
		float start = 0;
		for (int i = 0; i < values.length; i++) {
			// For values 1, 1 and 2 the total is 4, giving sweeps of 90, 90 and 180 degrees.
			float sweep = values[i] / total * 360;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			double mid = Math.toRadians(start + sweep / 2);
			paint.setColor(Color.WHITE);
			canvas.drawText(labels[i], cx + (float) Math.cos(mid) * radius * 0.65f,
					cy + (float) Math.sin(mid) * radius * 0.65f, paint);
			start += sweep;
		}
	}
}
