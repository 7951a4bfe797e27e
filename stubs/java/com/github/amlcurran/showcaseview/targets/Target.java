// Stand-in for ShowcaseView's targets.Target: the point a showcase is centred on.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {
	/** The centre of the target, in window coordinates. */
	Point getPoint();
}
