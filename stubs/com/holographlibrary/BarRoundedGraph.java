// Stand-in for HoloGraphLibrary's BarRoundedGraph (not served here): draws one plain bar per value, scaled to the largest, and reports the tapped bar.
package com.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BarRoundedGraph extends View {

    public interface OnBarClickedListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Bar> bars = new ArrayList<>();
    private int barWidth;
    private boolean showBarText = true;
    private int colorAxis = 0xFF808080;
    private OnBarClickedListener listener;

    public BarRoundedGraph(Context context) {
        super(context);
    }

    public BarRoundedGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars != null ? bars : new ArrayList<Bar>();
        invalidate();
    }

    public void setBarWith(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setShowBarText(boolean showBarText) {
        this.showBarText = showBarText;
        invalidate();
    }

    public void setColorAxis(int colorAxis) {
        this.colorAxis = colorAxis;
        invalidate();
    }

    public void setOnBarClickedListener(OnBarClickedListener listener) {
        this.listener = listener;
    }

    /** The rectangle of bar i: equal slots across the width, height scaled to the largest value. */
    private RectF barRect(int i, float textSpace) {
        float slot = (float) getWidth() / bars.size();
        float width = barWidth > 0 ? Math.min(barWidth, slot) : slot * 0.6f;
        float left = slot * i + (slot - width) / 2f;
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        float bottom = getHeight() - 1;
        float height = max > 0 ? (bottom - textSpace) * Math.max(0f, bars.get(i).getValue()) / max : 0f;
        return new RectF(left, bottom - height, left + width, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float textSpace = showBarText ? paint.getTextSize() * 1.5f : 0f;
        for (int i = 0; i < bars.size(); i++) {
            RectF rect = barRect(i, textSpace);
            paint.setColor(bars.get(i).getColor());
            // Bar names are never drawn here, whereas HoloGraphLibrary writes each name under its
            // bar.
            canvas.drawRect(rect, paint);
            if (showBarText && bars.get(i).getValueString() != null) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(bars.get(i).getValueString(), rect.centerX(), rect.top - paint.getTextSize() / 2f, paint);
            }
        }
        paint.setColor(colorAxis);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !bars.isEmpty()) {
            // The index comes from x alone, so a tap anywhere in a bar's column, even above the
            // bar, selects it; HoloGraphLibrary instead tests the touch against each bar's drawn
            // region.
            int index = (int) (event.getX() * bars.size() / Math.max(1, getWidth()));
            if (index >= 0 && index < bars.size()) {
                if (listener != null) {
                    listener.onClick(index);
                }
                performClick();
            }
        }
        return true;
    }
}
