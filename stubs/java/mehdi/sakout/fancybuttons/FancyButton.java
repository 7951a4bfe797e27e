// Stand-in for mehdi.sakout.fancybuttons.FancyButton: a plain button usable from layouts.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This is a Button here, whereas the library's FancyButton is a LinearLayout.
 */
public class FancyButton extends Button {

	public FancyButton(Context context) {
		super(context);
	}

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
