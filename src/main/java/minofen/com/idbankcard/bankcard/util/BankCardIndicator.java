/*
 * onSizeChanged fits the card window to the view and stores it twice: in pixels for onDraw, and as
 * fractions for getPosition, which the capture code uses to crop the camera frame. setNumStr
 * redraws with the new text; destory clears it without redrawing.
 */
package minofen.com.idbankcard.bankcard.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview: a card-shaped window (ISO ID-1, 85.6 x 54 mm) in the
 * middle, the rest dimmed, and the last number read shown under the window.
 */
public class BankCardIndicator extends View {

    /**
     * Long side over short side of the card, about 1.585.
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    private static final float WIDTH_SCALE = 0.8f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cardRect = new RectF();
    /**
     * Replaced whole rather than changed in place, so a reader of getPosition never sees a
     * half-set rectangle. The default applies until the view is first sized.
     */
    private volatile RectF position = new RectF(0.1f, 0.35f, 0.9f, 0.65f);
    private String numStr;

    public BankCardIndicator(Context context) {
        this(context, null);
    }

    public BankCardIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankCardIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Alpha 0x99 is about 60% black over the preview.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        float cardWidth = w * WIDTH_SCALE;
        float cardHeight = cardWidth / CARD_RATIO;
        // The card is fitted by width first; if that makes it taller than 80% of the view, it is
        // fitted by height instead. Example: 1080x1920 gives 864 wide and about 545 high, which
        // fits. 1920x1080 gives 1536 wide and 969 high, which is over 864, so the height becomes
        // 864 and the width about 1369.
        if (cardHeight > h * WIDTH_SCALE) {
            cardHeight = h * WIDTH_SCALE;
            cardWidth = cardHeight * CARD_RATIO;
        }
        float left = (w - cardWidth) / 2;
        float top = (h - cardHeight) / 2;
        cardRect.set(left, top, left + cardWidth, top + cardHeight);
        // Example: in 1080x1920 the window starts at left 108 and top about 687.5, so position is
        // 0.1, 0.358, 0.9, 0.642.
        position = new RectF(cardRect.left / w, cardRect.top / h, cardRect.right / w, cardRect.bottom / h);
    }

    /**
     * The card window as fractions (0..1) of the view's width and height, so it maps onto a frame
     * of any size that fills the view.
     */
    public RectF getPosition() {
        // Returns a copy, so callers can't change the shared rectangle.
        return new RectF(position);
    }

    /**
     * Shows the number read so far; null or empty clears it.
     */
    public void setNumStr(String numStr) {
        this.numStr = numStr;
        invalidate();
    }

    /**
     * Clears the shown number when the scan screen goes away.
     */
    public void destory() {
        // There is no invalidate here, so the old number stays on screen until the next draw.
        numStr = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Four bands around the window dim everything but the card area. Before the first
        // onSizeChanged, cardRect is all zeros, so the second band covers and dims the whole view.
        canvas.drawRect(0, 0, w, cardRect.top, maskPaint);
        canvas.drawRect(0, cardRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cardRect.top, cardRect.left, cardRect.bottom, maskPaint);
        canvas.drawRect(cardRect.right, cardRect.top, w, cardRect.bottom, maskPaint);
        canvas.drawRect(cardRect, framePaint);
        if (numStr != null && numStr.length() > 0) {
            // The text baseline sits 1.5 text sizes below the window's bottom edge.
            canvas.drawText(numStr, w / 2f, cardRect.bottom + textPaint.getTextSize() * 1.5f, textPaint);
        }
    }
}
