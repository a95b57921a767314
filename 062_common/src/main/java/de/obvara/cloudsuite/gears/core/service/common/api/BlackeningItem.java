package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * One blackened area of a document: its rectangle in page coordinates and the page index.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ServiceParam
public class BlackeningItem {

	private float height;

	private int page;

	private float width;

	private float x;

	private float y;

	/**
	 * Leaves every value zero. With ignoreUnknown, extra JSON fields are dropped instead of
	 * failing the read.
	 */
	public BlackeningItem() {
		super();
	}

	/**
	 * Note the order: height comes before width.
	 */
	public BlackeningItem(float x, float y, float height, float width, int page) {
		// Parameter order is x, y, height, width, page. Both sizes are float, so swapping width
		// and height still compiles.
		super();
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.page = page;
	}

	public float getHeight() {
		return height;
	}

	public int getPage() {
		return page;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

}
