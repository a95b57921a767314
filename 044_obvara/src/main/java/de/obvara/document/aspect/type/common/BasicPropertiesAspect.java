/*
 * Carries a document's basic properties as a JSON aspect; at present the only property is the page
 * count, which is set and read through plain accessors.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

/**
 * Encapsulates documents basic properties.
 */
public class BasicPropertiesAspect extends CommonAspect {

	/**
	 * Stays 0 until setPageCount is called; no range check is made, so any int value is kept.
	 */
	private int pageCount = 0;

	public BasicPropertiesAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
