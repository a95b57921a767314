/*
 * Base for changes to a page annotation, recording a page number, an annotation type and a
 * modification kind. getDescriptionText picks a bundle message by matching the modification string
 * against the three constants and fills it with the label and page. Subclasses can override
 * getAnnotationLabel, which otherwise returns the type.
 */
package de.obvara.pdf.signature.change;

import de.obvara.tools.message.IMessageBundle;

abstract public class CommonAnnotationChange extends
		CommonDocumentChange implements IPDFDocumentChange {

	public static final String MOD_ADDED = "added";

	public static final String MOD_REMOVED = "removed";

	public static final String MOD_CHANGED = "changed";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private int page;

	private String annotationType;

	private String modification;

	/**
	 * Uses the base no-arg constructor, so severity stays 0 and the stored text stays empty; the
	 * description is built on demand instead.
	 */
	protected CommonAnnotationChange(int page, String annotationType,
			String modification) {
		this.page = page;
		this.annotationType = annotationType;
		this.modification = modification;
	}

	protected String getAnnotationLabel() {
		return getAnnotationType();
	}

	public String getAnnotationType() {
		return annotationType;
	}

	@Override
	public String getDescriptionText() {
		if (MOD_ADDED.equals(getModification())) {
			return Msg.getString("CommonAnnotationChange.MessageAdded",
					getAnnotationLabel(), getPage());
		} else if (MOD_REMOVED.equals(getModification())) {
			return Msg.getString("CommonAnnotationChange.MessageRemoved",
					getAnnotationLabel(), getPage());
		} else if (MOD_CHANGED.equals(getModification())) {
			return Msg.getString("CommonAnnotationChange.MessageChanged",
					getAnnotationLabel(), getPage());
		}
		// Any other modification string, including null, falls back to the generic message.
		return Msg.getString("CommonAnnotationChange.MessageOther",
				getAnnotationLabel(), getPage());
	}

	public String getModification() {
		return modification;
	}

	public int getPage() {
		return page;
	}

	public void setAnnotationType(String annotationType) {
		this.annotationType = annotationType;
	}

	public void setModification(String modification) {
		this.modification = modification;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
