package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravero.ymctoc.R;

/**
 * Letter index like SideBar. It shows a bold font, a background while touched, and centres text
 * vertically in each cell.
 */
public class SlideLetterBar extends View {

	private Paint paint;
	private RectF bounds;
	
	//indicate the index of each letter in array
	private String[] letters; 
	
	/*
	 * The height of one letter block(width as well). Usually should be larger 
	 * then the text size in order to meet UI requirement.
	 * 
	 * */
	private int cellHeight;
	
	//how much the font origin of each letter should move to center in each block
	private int textOffset;
	
	private int textSize;
	
	private int lastIndex;
	private boolean isTouching;//also can use a touch listener or observer to manage all the touch on a page
	private OnSlideListener slideListener;

	private int letterCount = 26;
	
	public SlideLetterBar(Context context) {
		super(context);
		initPaint();
	}
	
	public SlideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public SlideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.detail_time_color));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		textSize = getResources().getDimensionPixelSize(R.dimen.space_f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int c = paint.getColor();
		// The background appears once a DOWN or MOVE sets isTouching and disappears on UP.
		// onTouchEvent invalidates each time.
		if(isTouching)
			paint.setColor(getResources().getColor(R.color.letter_bar_bg));
		else
			paint.setColor(Color.TRANSPARENT);
		canvas.drawRoundRect(bounds, getMeasuredWidth()/2, getMeasuredWidth()/2, paint);
		paint.setColor(c);
		
		int ts = textSize;
		if(ts> cellHeight)
			ts = cellHeight;
		paint.setTextSize(ts);	

		for(int i=0;i<letterCount; ++i){
			int y = cellHeight*i + getPaddingTop()+ts;
			int x = textOffset + y;
			String letter = letters==null? String.valueOf((char)(i+'A')) : letters[i];
			int width = (int) paint.measureText(letter);
			int PaddingLeft = (getMeasuredWidth() - width) / 2;
			canvas.drawText(letter, PaddingLeft, x, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(heightMeasureSpec);
		// For example, 800 px high with 10 + 10 padding over 26 letters gives cells of 30 px.
		cellHeight = (widthSize-getPaddingTop()-getPaddingBottom())/letterCount;
		// Uses the paint's current text size, which is what onDraw last set; before the first draw
		// it is the paint default. Example: cell 30 and size 24 give an offset of 3.
		textOffset = (int) ((cellHeight - paint.getTextSize()) / 2);
		
		setMeasuredDimension(cellHeight+getPaddingLeft()+getPaddingRight(), heightMeasureSpec);
		
		bounds = new RectF(0, getPaddingTop(),getMeasuredWidth(),widthSize-getPaddingTop()-getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastIndex = -1;
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			// A cell is reported only when it changes and lies within 0 to letterCount - 1.
			// lastIndex is reset on DOWN.
			int index = ((int)event.getY()-getPaddingTop())/cellHeight;
			if(index == lastIndex || index >= letterCount || index < 0)
				break;
			
			lastIndex = index;
			if(slideListener != null){
				if(letters ==null)
					slideListener.onSlide(String.valueOf((char)(lastIndex+'A')));
				else
					slideListener.onSlide(letters[lastIndex]);
			}
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			if(slideListener != null)
				slideListener.slideFinish();
			break;
		}
		invalidate();
		// Always consumes events so that later MOVE and UP events keep arriving.
		return true;
	}

	public void setLetter(String[] les){
		letters = les;
		// A null array throws here. cellHeight and textOffset change only on the next measure.
		letterCount = letters.length;
		invalidate();
	}
	
	public void setOnSlideListener(OnSlideListener ols){
		slideListener = ols;
	}
	
	public static interface OnSlideListener{
		void onSlide(String value);
		void slideFinish();
	}
}
