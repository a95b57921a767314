package de.obvara.document.aspect.type.annotation;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Appearance of an annotation: the page and the rectangle it is shown in
 */
public class DtoAnnotationAppearance {

	/**
	 * The rectangle is left out of JSON output when it is null.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private DtoRectangle rectangle;

	/**
	 * A primitive int, so it defaults to 0 and is always written to JSON.
	 */
	private int page;

	public DtoAnnotationAppearance() {
	}

	public int getPage() {
		return page;
	}

	public DtoRectangle getRectangle() {
		return rectangle;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setRectangle(DtoRectangle rectangle) {
		this.rectangle = rectangle;
	}

}
