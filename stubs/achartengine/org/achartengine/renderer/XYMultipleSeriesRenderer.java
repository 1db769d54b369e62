// Stands in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer (library not served): chart-wide drawing settings.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean zoomEnabled = true;
    private boolean panX = true;
    private boolean panY = true;
    private boolean zoomButtonsVisible;
    private int xAxisColor = 0xFFBBBBBB;
    private int yAxisColor = 0xFFBBBBBB;
    private int marginsColor;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /**
     * Label counts and the zoom, pan and zoom-button settings are only stored here and nothing
     * reads them, whereas achartengine uses them in drawing and touch handling.
     */
    public void setXLabels(int n) {
        xLabels = n;
    }

    public void setYLabels(int n) {
        yLabels = n;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public void setXAxisColor(int color) {
        xAxisColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public void setYAxisColor(int color) {
        yAxisColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }
}
