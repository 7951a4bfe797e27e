/*
 * Hands out the colored avatar background for a number, picked from a fixed palette by the
 * number's hash and cached per palette slot. One shared instance serves all callers, and init must
 * supply a Context before the first getShapeDrawable call.
 */
package com.soltanor.atingtalk2.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.soltanor.atingtalk2.R;

import java.util.Hashtable;

public class DrawNumberShape {

	private static DrawNumberShape drawNumberShape = new DrawNumberShape();

	private Context context;
	private Hashtable<Integer, Drawable> maps = new Hashtable<>();

	private static final int[] SHAPE_DRAWABLES = new int[] {
		R.drawable.shape_mint, R.drawable.shape_mint,
		R.drawable.shape_mint, R.drawable.shape_mint, R.drawable.shape_mint,
		R.drawable.shape_mint, R.drawable.shape_lavander, R.drawable.shape_grass,
		R.drawable.shape_lavander, R.drawable.shape_lavander, R.drawable.shape_blue,
		R.drawable.shape_blue, R.drawable.shape_dark, R.drawable.shape_grapefruit,
		R.drawable.shape_pinkrose, R.drawable.shape_sunflower };


	public static DrawNumberShape getInstance(){
		return drawNumberShape;
	}

	public void init(Context context){
		this.context = context;
	}

	public Drawable getShapeDrawable(String number){
		Drawable drawable;
		if (number == null) {
			drawable = context.getResources().
					getDrawable(SHAPE_DRAWABLES[0]);
		} else {
			// The hash modulo the palette size picks a slot, so a given number always gets the
			// same color; a null number always gets slot 0 and bypasses the cache.
			int index = Math.abs(number.hashCode()) % SHAPE_DRAWABLES.length;
			drawable = maps.get(index);
			if (drawable == null) {
				drawable = context.getResources().
						getDrawable(SHAPE_DRAWABLES[index]);
				// The same cached Drawable instance goes to every caller whose number maps to this
				// slot.
				maps.put(index, drawable);
			}
		}
		return drawable;
	}

}
