// Stand-in for AChartEngine's GraphicalView (not served here): draws bars, polylines or pie slices plainly in the series' colours and tells which point lies under the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {

    static final int BAR = 0;
    static final int LINE = 1;
    static final int PIE = 2;

    private final int kind;
    private final XYMultipleSeriesDataset dataset;
    private final DefaultRenderer renderer;
    private final CategorySeries categories;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private boolean touched;

    GraphicalView(Context context, int kind, XYMultipleSeriesDataset dataset, DefaultRenderer renderer,
                  CategorySeries categories) {
        super(context);
        this.kind = kind;
        this.dataset = dataset;
        this.renderer = renderer;
        this.categories = categories;
    }

    /** The series and point under the last touch, or null when there was none or it hit nothing. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!touched) {
            return null;
        }
        if (kind == PIE) {
            return pieSelection();
        }
        return kind == BAR ? barSelection() : lineSelection();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down and up both record the point; unlike AChartEngine, this stub never pans or zooms,
        // whatever the renderer's pan and zoom settings.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            touched = true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only bars, lines, pie slices, axes and text labels are drawn; AChartEngine also draws
        // the chart title, legend and grid, which this stub never does.
        super.onDraw(canvas);
        if (kind == PIE) {
            drawPie(canvas);
        } else {
            drawXY(canvas);
        }
    }

    // ---------------------------------------------------------------- XY charts (bars, lines)

    private XYMultipleSeriesRenderer xy() {
        return (XYMultipleSeriesRenderer) renderer;
    }

    private RectF plotArea() {
        int[] m = renderer.getMargins();
        return new RectF(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
    }

    private float screenX(RectF area, double x) {
        double min = xy().getXAxisMin();
        double max = Math.max(xy().getXAxisMax(), min + 1e-9);
        return (float) (area.left + (x - min) / (max - min) * area.width());
    }

    private float screenY(RectF area, double y) {
        double min = xy().getYAxisMin();
        double max = Math.max(xy().getYAxisMax(), min + 1e-9);
        double clamped = Math.max(min, Math.min(max, y));
        return (float) (area.bottom - (clamped - min) / (max - min) * area.height());
    }

    private int seriesColor(int index) {
        int count = renderer.getSeriesRendererCount();
        return count == 0 ? 0xFF3366CC : renderer.getSeriesRendererAt(index % count).getColor();
    }

    private RectF barRect(RectF area, double x, double y) {
        float width = xy().getBarWidth();
        if (width <= 0) {
            double range = Math.max(xy().getXAxisMax() - xy().getXAxisMin(), 1);
            width = (float) (area.width() / (range + 1) * 0.6);
        }
        float center = screenX(area, x);
        return new RectF(center - width / 2f, screenY(area, y), center + width / 2f, area.bottom);
    }

    private void drawXY(Canvas canvas) {
        RectF area = plotArea();
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            if (xy().getMarginsColor() != 0) {
                canvas.drawColor(xy().getMarginsColor());
            }
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(area, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(seriesColor(s));
            if (kind == BAR) {
                for (int p = 0; p < series.getItemCount(); p++) {
                    canvas.drawRect(barRect(area, series.getX(p), series.getY(p)), paint);
                }
            } else {
                drawLine(canvas, area, s, series);
            }
        }
        if (renderer.isShowAxes()) {
            paint.setColor(renderer.getAxesColor());
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
        if (renderer.isShowLabels()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getLabelsTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            for (Map.Entry<Double, String> label : xy().getXTextLabels().entrySet()) {
                canvas.drawText(label.getValue(), screenX(area, label.getKey()), area.bottom + paint.getTextSize() * 1.2f, paint);
            }
            paint.setTextAlign(Paint.Align.RIGHT);
            for (Map.Entry<Double, String> label : xy().getYTextLabels().entrySet()) {
                canvas.drawText(label.getValue(), area.left - 4, screenY(area, label.getKey()) + paint.getTextSize() / 3f, paint);
            }
        }
    }

    private void drawLine(Canvas canvas, RectF area, int index, XYSeries series) {
        float radius = xy().getPointSize();
        boolean fill = index < renderer.getSeriesRendererCount()
                && renderer.getSeriesRendererAt(index) instanceof XYSeriesRenderer
                && ((XYSeriesRenderer) renderer.getSeriesRendererAt(index)).isFillPoints();
        for (int p = 0; p < series.getItemCount(); p++) {
            float x = screenX(area, series.getX(p));
            float y = screenY(area, series.getY(p));
            if (p > 0) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(screenX(area, series.getX(p - 1)), screenY(area, series.getY(p - 1)), x, y, paint);
            }
            paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    /** The bar drawn last (uppermost) under the touch. */
    private SeriesSelection barSelection() {
        RectF area = plotArea();
        for (int s = dataset.getSeriesCount() - 1; s >= 0; s--) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int p = 0; p < series.getItemCount(); p++) {
                if (barRect(area, series.getX(p), series.getY(p)).contains(touchX, touchY)) {
                    return new SeriesSelection(s, p);
                }
            }
        }
        return null;
    }

    /** The point nearest to the touch, within a finger's reach of it. */
    private SeriesSelection lineSelection() {
        RectF area = plotArea();
        float reach = Math.max(xy().getPointSize() * 3, 24);
        SeriesSelection nearest = null;
        double best = reach * reach;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int p = 0; p < series.getItemCount(); p++) {
                double dx = screenX(area, series.getX(p)) - touchX;
                double dy = screenY(area, series.getY(p)) - touchY;
                if (dx * dx + dy * dy <= best) {
                    best = dx * dx + dy * dy;
                    nearest = new SeriesSelection(s, p);
                }
            }
        }
        return nearest;
    }

    // ---------------------------------------------------------------- pie chart

    private RectF pieBounds() {
        RectF area = new RectF(renderer.getMargins()[1], renderer.getMargins()[0],
                getWidth() - renderer.getMargins()[3], getHeight() - renderer.getMargins()[2]);
        float radius = Math.min(area.width(), area.height()) / 2f * 0.9f;
        return new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);
    }

    private double pieTotal() {
        double total = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            total += Math.max(0, categories.getValue(i));
        }
        return total;
    }

    private void drawPie(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        double total = pieTotal();
        if (total <= 0) {
            return;
        }
        RectF bounds = pieBounds();
        paint.setStyle(Paint.Style.FILL);
        float start = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            float sweep = (float) (Math.max(0, categories.getValue(i)) / total * 360);
            paint.setColor(seriesColor(i));
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }

    /** Slices start at three o'clock and go clockwise, as drawn; the series index is 0. */
    private SeriesSelection pieSelection() {
        double total = pieTotal();
        RectF bounds = pieBounds();
        double dx = touchX - bounds.centerX();
        double dy = touchY - bounds.centerY();
        if (total <= 0 || Math.hypot(dx, dy) > bounds.width() / 2f) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        double end = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            end += Math.max(0, categories.getValue(i)) / total * 360;
            if (angle < end) {
                return new SeriesSelection(0, i);
            }
        }
        return null;
    }
}
