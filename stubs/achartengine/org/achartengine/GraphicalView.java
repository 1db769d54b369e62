// Stands in for achartengine's org.achartengine.GraphicalView (library not served): draws each series as a
// line scaled to the view, with its fill below the line and the two axes.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStrokeWidth(1f);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(0, h - 1, w, h - 1, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(0, 0, 0, h, paint);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            int n = series.getItemCount();
            if (n == 0) continue;
            // Each series is scaled alone, x between its first and last point and y from 0 to its
            // peak, with no labels or legend; achartengine takes the ranges from the renderer and
            // all series and draws labels and a legend.
            double minX = series.getX(0), maxX = series.getX(n - 1), maxY = 0;
            for (int i = 0; i < n; i++) maxY = Math.max(maxY, series.getY(i));
            if (maxX <= minX) maxX = minX + 1;
            if (maxY <= 0) maxY = 1;
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                float x = (float) ((series.getX(i) - minX) / (maxX - minX) * w);
                float y = (float) (h - series.getY(i) / maxY * h);
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLine()) {
                Path area = new Path(line);
                area.lineTo(w, h);
                area.lineTo(0, h);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            canvas.drawPath(line, paint);
        }
    }
}
