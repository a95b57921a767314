package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Describes a form field either to be created or looked up, together with the arg keys that
 * configure it.
 */
public interface IFieldDefinition {

	String ARG_ANNOTATIONTYPE = "annotationType";

	String ARG_FIELDTYPE = "fieldType";

	String ARG_EMBEDFONTS = "embedFonts";

	String ARG_ADJUSTFORROTATE = "adjustForRotate";

	String ARG_SIZE = "size";

	String ARG_WIDTH = "width";

	String ARG_HEIGHT = "height";

	String ARG_POSITION = "position";

	String ARG_X = "x";

	String ARG_Y = "y";

	String ARG_NAME = "name";

	String ARG_CREATE = "create";

	/**
	 * field type signature
	 */
	String FIELDTYPE_SIG = PDAcroFormField.CN_FT_Sig.stringValue();

	/**
	 * root arg name for font information
	 */
	String ARG_FONT = "font";

	/**
	 * arg name for font family name
	 */
	String ARG_FONTFAMILYNAME = "fontFamilyName";

	/**
	 * arg name for font name
	 */
	String ARG_FONTNAME = "fontName";

	/**
	 * arg name for font size
	 */
	String ARG_FONTSIZE = "fontSize";

	/**
	 * arg name for font syle
	 */
	String ARG_FONTSTYLE = "fontStyle";

	/**
	 * arg name for font color
	 */
	String ARG_FONTCOLOR = "fontColor";

	/**
	 * arg name for unit
	 */
	String ARG_UNIT = "unit";

	/**
	 * arg name for default horizontal alignment
	 */
	String ARG_HALIGN = "hAlign";

	/**
	 * arg name for default vertical alignment
	 */
	String ARG_VALIGN = "vAlign";

	/**
	 * arg name for horizontal resize indicator
	 */
	String ARG_HRESIZE = "hResize";

	/**
	 * arg name for vertical resize indicator
	 */
	String ARG_VRESIZE = "vResize";

	/**
	 * argname for endorsement stamp
	 */
	String ARG_ENDORSEMENT = "endorsement";

	/**
	 * argname for extra annotations
	 */
	String ARG_ANNOTATIONS = "annotations";

	/**
	 * argname for form value
	 */
	String ARG_FORMVALUE = "formValue";

	/**
	 * Returns a definition bound to the given document; it may return this, return a copy, or
	 * reject a different document.
	 */
	IFieldDefinition createInContext(PDDocument doc);

	/**
	 * May return null when no name can be derived.
	 */
	String createFieldName();

	PDDocument getDocument();

	PDAcroFormField getField();

	String getFieldName();

	String getFieldType();

	IArgs getContextArgs();

	IArgs getFieldArgs();

	IStringEvaluator getTemplateEvaluator();

	boolean isEmbedFonts();

	IAppearanceCreator getAppearanceCreator();

	AnnotationDefinition getDefaultAnnotationDefinition();

	/**
	 * The page index lets the annotation type depend on the page the annotation is placed on.
	 */
	AnnotationType getDefaultAnnotationType(int pageIndex);

}
