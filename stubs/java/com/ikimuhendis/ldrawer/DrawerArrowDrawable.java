// Stand-in for ldrawer's DrawerArrowDrawable: three bars that turn into an arrow as the progress goes from 0 to 1.
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class DrawerArrowDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private float progress;
	private boolean verticalMirror;

	public DrawerArrowDrawable(Context context) {
		size = (int) (24 * context.getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(size / 12f);
	}

	public abstract boolean isLayoutRtl();

	public void setProgress(float p) {
		progress = p;
		invalidateSelf();
	}

	/** Flips the arrow, so it turns the other way. */
	public void setVerticalMirror(boolean mirror) {
		verticalMirror = mirror;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas c) {
		float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY(), p = progress;
		float h = size * 0.375f, gap = h * 0.6f, head = h * 0.6f;
		c.save();
		if (isLayoutRtl()) c.scale(-1, 1, cx, cy);
		if (verticalMirror) c.scale(1, -1, cx, cy);
		// Drawn pointing right and turned half round, so the finished arrow points left.
		c.rotate(180 * p, cx, cy);
		c.drawLine(cx - h, cy, cx + h, cy, paint);
		for (int s = -1; s <= 1; s += 2) {
			c.drawLine(cx + h, cy + s * gap * (1 - p), cx - h + p * (2 * h - head), cy + s * (gap + p * (head - gap)), paint);
		}
		c.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
