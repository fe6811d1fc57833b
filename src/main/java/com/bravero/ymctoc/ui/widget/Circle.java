/*
 * Draws one anti-aliased circle, filled by the default paint style, with a radius and color taken
 * either from the constructor arguments or from styled XML attributes.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravero.ymctoc.R;

public class Circle extends View {

    private int radius = 0;
    /**
     * The default color, kept when neither the constructor nor the XML supplies one.
     */
    private int color = getResources().getColor(R.color.red_ff3939);

    public Circle(int color, int radius, Context context) {
        super(context);
        this.color = color;
        this.radius = radius;
    }

    public Circle(Context context) {
        super(context);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circle);
            // When an attribute is absent, the radius falls back to 0 and the color to the default
            // above.
            radius = typedArray.getDimensionPixelSize(1, 0);
            color = typedArray.getColor(0, color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both center coordinates use half the width, so the circle sits in the center only when
        // the view is square.
        int center = getWidth() / 2;
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawCircle(center, center, radius, paint);
    }
}
