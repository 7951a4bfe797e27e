// Stand-in for ShowcaseView's targets.ViewTarget: a showcase centred on a view.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

public class ViewTarget implements Target {

	private final View view;

	public ViewTarget(View view) {
		this.view = view;
	}

	@Override
	public Point getPoint() {
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		return new Point(loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2);
	}
}
