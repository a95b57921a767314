/*
 * Position read from a service response: the left and top offsets plus the PDF page, named by
 * PageKey; the constructor requires all three JSON fields.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Layout {

	private int left;
	private int top;
	private PageKey page;

	@JsonCreator
	public Layout(
			@JsonProperty(value = "left-pos", required = true) int left,
			@JsonProperty(value = "top-pos", required = true) int top,
			@JsonProperty(value = "page", required = true) PageKey page) {
		this.left = left;
		this.top = top;
		this.page = page;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public PageKey getPage() {
		return page;
	}

	@Override
	public String toString() {
		return String.format("%s(left=%d, top=%d, page=%s)",
				this.getClass().getSimpleName(), left, top, page);
	}
}
