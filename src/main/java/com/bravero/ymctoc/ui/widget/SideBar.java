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
 * Vertical letter index. With no letters set, it shows A to Z by computing each letter from its
 * index.
 */
public class SideBar extends View{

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
	
	private int lastIndex = -1;
	private boolean isTouching;//also can use a touch listener or observer to manage all the touch on a page
	private OnSlideListener slideListener;

	private int letterCount = 26;
	
	public SideBar(Context context) {
		super(context);
		initPaint();
	}
	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.black));
		paint.setTypeface(Typeface.DEFAULT);
		textSize = getResources().getDimensionPixelSize(R.dimen.space_d);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int c = paint.getColor();
		paint.setColor(Color.TRANSPARENT);
		// Drawn with a transparent colour, so this bar shows no background. The corner radius is
		// half the width.
		canvas.drawRoundRect(bounds, getMeasuredWidth()/2, getMeasuredWidth()/2, paint);
		paint.setColor(c);
		
		// Text is capped at the cell height so letters cannot overlap.
		int ts = textSize;
		if(ts> cellHeight)
			ts = cellHeight;
		paint.setTextSize(ts);	

		for(int i=0;i<letterCount; ++i){
			// y is the baseline of cell i, and x adds textOffset and is used as the vertical draw
			// position. Example: cellHeight 30, paddingTop 10, ts 24 and offset 2 give, for i = 2,
			// y = 94 and x = 96.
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
		// The cell size comes from the height. For example, 800 px with 10 + 10 padding over 26
		// letters gives 30 by integer division. The width is one cell plus horizontal padding, so
		// cells are square.
		int widthSize = MeasureSpec.getSize(heightMeasureSpec);
		cellHeight = (widthSize-getPaddingTop()-getPaddingBottom())/letterCount;
		textOffset = 2;
		setMeasuredDimension(cellHeight+getPaddingLeft()+getPaddingRight(), heightMeasureSpec);
		
		bounds = new RectF(0, getPaddingTop(),getMeasuredWidth(),widthSize-getPaddingTop()-getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			// Only reports when the touched cell changes and is in range. lastIndex is -1 until
			// a touch reports a letter, so the first touched cell is always reported.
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
			lastIndex = -1;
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
		// A null array throws here. cellHeight is recomputed only in onMeasure, and invalidate
		// alone does not trigger a new measure.
		letterCount = letters.length;
		invalidate();
	}
	
	public void setOnSlideListener(OnSlideListener ols){
		slideListener = ols;
	}
	
	public interface OnSlideListener{
		void onSlide(String value);
		void slideFinish();
	}
}
