package de.obvara.swt.control.gedit;

import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.geom.Rectangle2D;

/**
 * The raster (grid) and ruler settings of a {@link GEditControl}: the model area and the
 * spacing of raster lines and ruler ticks, each in its unit.
 */
public class RasterModel {

	/**
	 * Null until set; the raster and ruler spacings never read it.
	 */
	private Rectangle2D modelRect;

	/**
	 * The raster spacings are in rasterUnit and the ruler spacing in rulerUnit; the defaults give
	 * 10 mm grid lines and 10 mm ruler ticks.
	 */
	private float rasterDeltaX = 10;

	private float rasterDeltaY = 10;

	private EnumDistanceUnit rasterUnit = EnumDistanceUnit.MILLIMETER;

	private float rulerDelta = 10;

	private EnumDistanceUnit rulerUnit = EnumDistanceUnit.MILLIMETER;

	public RasterModel() {
		super();
	}

	public Rectangle2D getModelRect() {
		return modelRect;
	}

	public float getRasterDeltaX() {
		return rasterDeltaX;
	}

	/**
	 * @return the horizontal raster spacing in model units (points)
	 */
	public double getRasterDeltaXModel() {
		// Converted on every call, so a later change of rasterUnit or spacing takes effect without
		// further updates.
		return rasterUnit.convertTo(EnumDistanceUnit.POINT, rasterDeltaX);
	}

	public float getRasterDeltaY() {
		return rasterDeltaY;
	}

	/**
	 * @return the vertical raster spacing in model units (points)
	 */
	public double getRasterDeltaYModel() {
		return rasterUnit.convertTo(EnumDistanceUnit.POINT, rasterDeltaY);
	}

	public EnumDistanceUnit getRasterUnit() {
		return rasterUnit;
	}

	public float getRulerDelta() {
		return rulerDelta;
	}

	public EnumDistanceUnit getRulerUnit() {
		return rulerUnit;
	}

	public void setModelRect(Rectangle2D modelRect) {
		this.modelRect = modelRect;
	}

	public void setRasterDeltaX(float rasterDeltaX) {
		this.rasterDeltaX = rasterDeltaX;
	}

	public void setRasterDeltaY(float rasterDeltaY) {
		this.rasterDeltaY = rasterDeltaY;
	}

	public void setRasterUnit(EnumDistanceUnit rasterUnit) {
		this.rasterUnit = rasterUnit;
	}

	public void setRulerDelta(float rulerDelta) {
		this.rulerDelta = rulerDelta;
	}

	public void setRulerUnit(EnumDistanceUnit rulerUnit) {
		this.rulerUnit = rulerUnit;
	}

}
