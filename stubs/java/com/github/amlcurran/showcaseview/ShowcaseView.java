// Stand-in for ShowcaseView (com.github.amlcurran.showcaseview): an overlay with a title and text next to a target, shown once per singleShot id.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends FrameLayout {

	private static final String PREFS = "showcaseview_shown";

	private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final LinearLayout texts;
	private final TextView title, text;
	private final float radius;
	private Target target;
	private boolean hideAnyway, blockTouches = true;

	private ShowcaseView(Context context) {
		super(context);
		radius = 48 * getResources().getDisplayMetrics().density;
		int pad = (int) (radius / 3);
		texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, pad, pad, pad);
		title = new TextView(context);
		title.setTextSize(20);
		text = new TextView(context);
		texts.addView(title);
		texts.addView(text);
		addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dimPaint.setColor(0xCC000000);
	}

	/** Forgets every singleShot id, so each showcase shows again. */
	public static void clearStore(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private Point point() {
		return target == null ? new Point(getWidth() / 2, getHeight() / 2) : target.getPoint();
	}

	private void hide() {
		setVisibility(GONE);
		post(new Runnable() {
			@Override
			public void run() {
				if (getParent() != null) ((ViewGroup) getParent()).removeView(ShowcaseView.this);
			}
		});
	}

	/** Places the texts below a target in the upper half of the screen, else above it. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int[] mine = new int[2];
		getLocationInWindow(mine);
		float y = point().y - mine[1];
		texts.setTranslationY(Math.max(0, y < getHeight() / 2 ? y + radius : y - radius - texts.getHeight()));
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		int[] mine = new int[2];
		getLocationInWindow(mine);
		Point p = point();
		Path dim = new Path();
		dim.addCircle(p.x - mine[0], p.y - mine[1], radius, Path.Direction.CW);
		dim.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		c.drawPath(dim, dimPaint);
		super.dispatchDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int[] mine = new int[2];
			getLocationInWindow(mine);
			Point p = point();
			double d = Math.hypot(e.getX() + mine[0] - p.x, e.getY() + mine[1] - p.y);
			if (hideAnyway || d <= radius) hide();
		}
		return blockTouches;
	}

	public static class Builder {

		private final Activity activity;
		private final ShowcaseView view;
		private long shotId = -1;

		public Builder(Activity activity, boolean newStyle) {
			this.activity = activity;
			view = new ShowcaseView(activity);
		}

		/** Reads the dim colour (android:colorBackground) and text colour (android:textColor) from the style. */
		public Builder setStyle(int styleRes) {
			TypedArray a = activity.obtainStyledAttributes(styleRes,
					new int[] { android.R.attr.colorBackground, android.R.attr.textColor });
			view.dimPaint.setColor(a.getColor(0, 0xCC000000));
			view.title.setTextColor(a.getColor(1, Color.WHITE));
			view.text.setTextColor(a.getColor(1, Color.WHITE));
			a.recycle();
			return this;
		}

		/** A touch anywhere hides the showcase. */
		public Builder hideOnTouchAnyway() {
			view.hideAnyway = true;
			return this;
		}

		/** Only a touch inside the showcased circle hides it. */
		public Builder hideOnTouchInside() {
			view.hideAnyway = false;
			return this;
		}

		public Builder singleShot(long id) {
			shotId = id;
			return this;
		}

		/** Touches also reach the views below the showcase. */
		public Builder doNotBlockTouches() {
			view.blockTouches = false;
			return this;
		}

		public Builder setContentTitle(int resId) {
			return setContentTitle(activity.getString(resId));
		}

		public Builder setContentTitle(CharSequence s) {
			view.title.setText(s);
			return this;
		}

		public Builder setContentText(int resId) {
			return setContentText(activity.getString(resId));
		}

		public Builder setContentText(CharSequence s) {
			view.text.setText(s);
			return this;
		}

		public Builder setTarget(Target t) {
			view.target = t;
			return this;
		}

		/** Shows the showcase over the activity, unless its singleShot id was shown before. */
		public ShowcaseView build() {
			SharedPreferences prefs = prefs(activity);
			String key = "shot" + shotId;
			if (shotId == -1 || !prefs.getBoolean(key, false)) {
				if (shotId != -1) prefs.edit().putBoolean(key, true).commit();
				((ViewGroup) activity.getWindow().getDecorView()).addView(view,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return view;
		}
	}
}
