/*
 * Draws a vertical strip of index letters, "#" then A to Z, and turns a touch or drag along it
 * into the letter under the finger. onTouchEvent maps the touch height to an index, reports each
 * new letter once through the OnTouchBarListener and shows it in an optional TextView bubble, and
 * onDraw paints that letter highlighted. setHeightLight lets the owner mark a letter from outside,
 * for example when a list scrolls, through the same index fields that touches write. The strip
 * gets a faint tint only while a finger is down.
 */
package com.soltanor.atingtalk2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltanor.atingtalk2.R;

public class AlphabetScrollBar extends View {
	public AlphabetScrollBar(Context context){
		super(context);
	}

	public AlphabetScrollBar(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public AlphabetScrollBar(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}

	private Paint mPaint = new Paint();
	private String[] mAlphabet = new String[]{
			"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N",
			"O","P","Q","R","S","T","U","V","W","X","Y","Z"
	};
	/**
	 * Index of the letter under the finger, or -1 when there is none; written by touches and by
	 * setHeightLight.
	 */
	private int mCurPosIdx = -1;
	/**
	 * Last index handed to the listener; comparing against it stops the same letter being reported
	 * again while the finger stays inside one band. It is also drawn highlighted.
	 */
	private int mOldPosIdx = -1;
	private boolean mPressed;
	private TextView letterNotice;
	private OnTouchBarListener mTouchListener;

	public void setTextView(TextView m_letterNotice) {
		this.letterNotice = m_letterNotice;

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Each letter gets an equal band by integer division, so with a height of 540 and 27
		// letters each band is 20 pixels and any remainder is left blank at the bottom.
		int singleLetterH = height / mAlphabet.length;
		if(mPressed)
			canvas.drawColor(Color.parseColor("#07000000"));
		for(int i=0;i < mAlphabet.length;i++){
			mPaint.setColor(this.getResources().getColor(R.color.dark_gray_light));
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(23);
			float x = width /2 - mPaint.measureText(mAlphabet[i]) /2;
			// Text is drawn on its baseline, so letter i sits at the bottom of its band: with
			// 20-pixel bands, i=0 lands at y=20 and i=26 at y=540.
			float y = singleLetterH * i + singleLetterH;
			if(i == mCurPosIdx || i == mOldPosIdx){
				mPaint.setColor(this.getResources().getColor(R.color.aqua_light));
				mPaint.setFakeBoldText(true);
				mPaint.setFilterBitmap(true);
			}
			canvas.drawText(mAlphabet[i],x,y,mPaint);
			// Clears the bold and colour of a highlighted letter so they do not carry over;
			// colour, antialias and size are set again on every pass.
			mPaint.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean handle;
		int action = event.getAction();
		switch (action){
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				// Scales the touch height to the 27 letters: y=100 on a 540-pixel view gives
				// (100/540)*27 = 5, the letter E. A touch above or below the view gives an index
				// outside 0..26.
				mCurPosIdx = (int) ((event.getY() / this.getHeight()) * mAlphabet.length);
				if(mTouchListener != null && mOldPosIdx != mCurPosIdx){
					if(mCurPosIdx >=0 && mCurPosIdx < mAlphabet.length){
						mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
						this.invalidate();
					}
					mOldPosIdx = mCurPosIdx;
				}
				if(letterNotice != null){
					letterNotice.setText(mAlphabet[mCurPosIdx]);
					letterNotice.setVisibility(View.VISIBLE);
				}
				handle = true;
				break;
			case MotionEvent.ACTION_UP:
				if(letterNotice != null){
					letterNotice.setVisibility(View.INVISIBLE);
				}
				mPressed = false;
				// Only the current index is cleared. mOldPosIdx stays, so the last chosen letter
				// is still drawn highlighted after release, and touching that same letter again
				// does not report it again.
				mCurPosIdx = -1;
				this.invalidate();

				handle = true;
				break;
			case MotionEvent.ACTION_MOVE:
				mCurPosIdx = (int) ((event.getY() / this.getHeight()) * mAlphabet.length);
				if(mTouchListener != null && mCurPosIdx != mOldPosIdx){
					if(mCurPosIdx >=0 && mCurPosIdx < mAlphabet.length){
						mTouchListener.onTouch(mAlphabet[mCurPosIdx]);
						this.invalidate();
					}
					// Stored even when out of range, so sliding back into the strip reports the
					// letter there again.
					mOldPosIdx = mCurPosIdx;
				}
				if(mCurPosIdx >=0 && mCurPosIdx < mAlphabet.length && letterNotice != null) {
					letterNotice.setText(mAlphabet[mCurPosIdx]);
					letterNotice.setVisibility(View.VISIBLE);
				}
				handle = true;
				break;
			default:
				handle = super.onTouchEvent(event);
		}
		return handle;
	}

	public interface OnTouchBarListener{
		public void onTouch(String letterName);
	}
	public void setOnTouchBarListener(OnTouchBarListener listener){
		this.mTouchListener = listener;
	}

	/**
	 * Marks the given letter as both current and last reported without calling the listener. If no
	 * entry equals the string, both indexes keep their old values and only a redraw happens.
	 */
	public void setHeightLight(String lastIndexAlpha) {
		int i=0;
		for(String str : mAlphabet){
			if(str.equals(lastIndexAlpha)) {
				mCurPosIdx = i;
				mOldPosIdx = i;
			}
			i++;
		}
		this.invalidate();
	}
}
