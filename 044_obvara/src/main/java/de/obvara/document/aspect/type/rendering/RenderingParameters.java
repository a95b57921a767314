/*
 * Holds the image rendering options a service request can carry. Each option has a default: format
 * png, 90 dpi, scale 100, compression 70 and type rgb.
 */
package de.obvara.document.aspect.type.rendering;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * During JSON deserialization, unknown fields are skipped rather than causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class RenderingParameters {

	private static final int COMPRESSION = 70;

	private static final int DPI = 90;

	private static final int HUNDRED = 100;

	public static final String TYPE_RGB = "rgb";

	public static final String TYPE_INDEXED = "indexed";

	public static final String TYPE_GRAY = "gray";

	public static final String TYPE_BINARY = "binary";

	public static final String FORMAT_PNG = "png";

	public static final String FORMAT_JPG = "jpg";

	private String format = FORMAT_PNG;

	private int dpi = DPI;

	private int scale = HUNDRED;

	/**
	 * RenderingTools.writeImage reads this as a percentage, so 70 becomes a quality of 0.7 when
	 * the chosen writer supports compression.
	 */
	private int compression = COMPRESSION;

	private String type = TYPE_RGB;

	public int getCompression() {
		return compression;
	}

	public int getDpi() {
		return dpi;
	}

	public String getFormat() {
		return format;
	}

	public int getScale() {
		return scale;
	}

	public String getType() {
		return type;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * Sets the format name RenderingTools uses to look up an ImageIO writer, such as png or jpg.
	 */
	public void setFormat(String imageType) {
		this.format = imageType;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setType(String type) {
		this.type = type;
	}
}
