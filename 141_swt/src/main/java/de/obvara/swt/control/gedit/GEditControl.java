package de.obvara.swt.control.gedit;

import de.obvara.swt.control.edget.EdgetAdapter;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;

/**
 * A graphical editor control: an {@link EdgetCanvas} showing the model with a vertical and a
 * horizontal slider, and optionally a raster over the model area.
 */
public class GEditControl extends Composite {

	/**
	 * Draws the raster lines over the model area (transient pass of layer 0).
	 */
	private class RasterEdget extends EdgetAdapter {
		/**
		 * Reads the outer fields at paint time. The setters repaint the canvas, so changes show at
		 * once.
		 */
		@Override
		protected void onPaintTransient(EdgetEvent event) {
			if (showRaster && rasterModel != null) {
				paintRaster(event.gc);
			}
			if (showRuler && rasterModel != null) {
				paintRuler(event.gc);
			}
		}
	}

	private final EdgetCanvas canvas;

	private final Slider horizontalSlider;

	private final IGEditModel model;

	private RasterModel rasterModel;

	private boolean showRaster;

	private boolean showRuler;

	private final Slider verticalSlider;

	public GEditControl(Composite parent, int style, IGEditModel model) {
		super(parent, style);
		this.model = model;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		canvas = new EdgetCanvas(this, SWT.NONE);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvas.setModel(model);
		// The grid puts the vertical slider right of the canvas and the horizontal one below it.
		verticalSlider = new Slider(this, SWT.VERTICAL);
		verticalSlider.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true));
		horizontalSlider = new Slider(this, SWT.HORIZONTAL);
		horizontalSlider.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Layer 0, added first: in the transient pass the raster lies under the other edgets of
		// layer 0 and all higher layers.
		canvas.getLayer(0).addEdget(new RasterEdget());
	}

	/**
	 * Redraws the canvas as well, with a new rendering of the model: a composite's own redraw
	 * leaves its children as they are.
	 */
	@Override
	public void redraw() {
		// canvas.redraw() also discards the rendering of the model.
		super.redraw();
		canvas.redraw();
	}

	public EdgetCanvas getCanvas() {
		return canvas;
	}

	public Slider getHorizontalSlider() {
		return horizontalSlider;
	}

	public IGEditModel getModel() {
		return model;
	}

	public RasterModel getRasterModel() {
		return rasterModel;
	}

	public Slider getVerticalSlider() {
		return verticalSlider;
	}

	public boolean isShowRuler() {
		return showRuler;
	}

	public boolean isShowRaster() {
		return showRaster;
	}

	/**
	 * Draw the raster lines of the model area in device coordinates.
	 */
	protected void paintRaster(GC gc) {
		Rectangle2D rect = rasterModel.getModelRect();
		if (rect == null) {
			// Without its own rectangle, the raster covers the model area.
			rect = model == null ? null : model.getModelRect();
		}
		if (rect == null) {
			return;
		}
		double dx = rasterModel.getRasterDeltaXModel();
		double dy = rasterModel.getRasterDeltaYModel();
		// A step of 0 or less would never leave the loops below.
		if (dx <= 0 || dy <= 0) {
			return;
		}
		AffineTransform tx = canvas.getTransform();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		gc.setLineStyle(SWT.LINE_DOT);
		// The last line is drawn only if the steps land within the maximum. Min 0, max 100 and dx
		// 30 give lines at 0, 30, 60 and 90.
		for (double x = rect.getMinX(); x <= rect.getMaxX(); x += dx) {
			Point2D a = tx.transform(new Point2D.Double(x, rect.getMinY()), null);
			Point2D b = tx.transform(new Point2D.Double(x, rect.getMaxY()), null);
			// Device coordinates are truncated, not rounded.
			gc.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
		}
		for (double y = rect.getMinY(); y <= rect.getMaxY(); y += dy) {
			Point2D a = tx.transform(new Point2D.Double(rect.getMinX(), y), null);
			Point2D b = tx.transform(new Point2D.Double(rect.getMaxX(), y), null);
			gc.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
		}
		// Reset for the edgets painting after the raster with the same GC.
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	/**
	 * Draw ruler ticks along the top and left edge of the canvas, one per ruler step of the
	 * model area, a longer one every fifth.
	 */
	protected void paintRuler(GC gc) {
		Rectangle2D rect = rasterModel.getModelRect();
		if (rect == null) {
			rect = model == null ? null : model.getModelRect();
		}
		// The ruler delta is converted to POINT and used directly as a model distance.
		double step = rasterModel.getRulerUnit().convertTo(
				de.obvara.tools.enumeration.common.EnumDistanceUnit.POINT,
				rasterModel.getRulerDelta());
		// Same guard against endless loops as in paintRaster.
		if (rect == null || step <= 0) {
			return;
		}
		AffineTransform tx = canvas.getTransform();
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		int i = 0;
		for (double x = rect.getMinX(); x <= rect.getMaxX(); x += step, i++) {
			Point2D p = tx.transform(new Point2D.Double(x, rect.getMinY()), null);
			// Ticks start at the top edge of the canvas, not at the model area. The first and
			// every fifth are 8 pixels long, the others 4.
			gc.drawLine((int) p.getX(), 0, (int) p.getX(), i % 5 == 0 ? 8 : 4);
		}
		// The counter restarts, so the left edge also begins with a long tick.
		i = 0;
		for (double y = rect.getMinY(); y <= rect.getMaxY(); y += step, i++) {
			Point2D p = tx.transform(new Point2D.Double(rect.getMinX(), y), null);
			gc.drawLine(0, (int) p.getY(), i % 5 == 0 ? 8 : 4, (int) p.getY());
		}
	}

	public void setRasterModel(RasterModel rasterModel) {
		this.rasterModel = rasterModel;
		canvas.redraw();
	}

	public void setShowRuler(boolean showRuler) {
		this.showRuler = showRuler;
		canvas.redraw();
	}

	public void setShowRaster(boolean showRaster) {
		this.showRaster = showRaster;
		canvas.redraw();
	}

}
