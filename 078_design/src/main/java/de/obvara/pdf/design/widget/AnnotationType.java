/*
 * Annotation kinds a definition can request, with matching name constants.
 */
package de.obvara.pdf.design.widget;

public enum AnnotationType {

	auto,

	widget,

	markup;

	//CHECKSTYLE:OFF
	public static final String ANNOTATIONTYPE_AUTO = "auto";

	public static final String ANNOTATIONTYPE_WIDGET = "widget";

	public static final String ANNOTATIONTYPE_MARKUP = "markup";
	//CHECKSTYLE:ON
}
