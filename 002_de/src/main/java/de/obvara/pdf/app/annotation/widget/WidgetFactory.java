package de.obvara.pdf.app.annotation.widget;

import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.Map;

/**
 * The factory for widget annotations. The field type is taken from the attribute
 * {@link PDAcroFormField#DK_FT} (text, signature or button) and the creation is delegated to the
 * matching {@link WidgetSubFactory}; the field flags are taken from {@link PDAcroFormField#DK_Ff}.
 */
public class WidgetFactory implements IAnnotationFactory {

	/**
	 * The attribute holding the (qualified) field name.
	 */
	public static final String ATTR_FIELDNAME = "fieldName"; //$NON-NLS-1$

	/**
	 * The field name given in <code>attributes</code>, or null.
	 */
	public static String getFieldName(Map attributes) {
		// Null attributes give null. Other values are turned into text, so 5 gives "5".
		if (attributes == null) {
			return null;
		}
		Object name = attributes.get(ATTR_FIELDNAME);
		return name == null ? null : String.valueOf(name);
	}

	/**
	 * Set the field name in <code>attributes</code>; null removes it.
	 */
	public static void setFieldName(Map attributes, String name) {
		// Unlike getFieldName, attributes must not be null here.
		if (name == null) {
			attributes.remove(ATTR_FIELDNAME);
		} else {
			attributes.put(ATTR_FIELDNAME, name);
		}
	}

	public WidgetFactory() {
		super();
	}

	@Override
	public PDAnnotation createAnnotation(PDPage page, Rectangle2D rect, Map attributes)
			throws ObjectCreationException {
		// The lookup comes first, so an unsupported type fails before any annotation is created.
		WidgetSubFactory factory = lookupSubFactory(attributes);
		PDAnnotation annotation = factory.createAnnotation(page, rect, attributes);
		// Only an AcroFormFieldFlags value counts; any other value is ignored. Where present, it
		// replaces whatever Ff the sub factory wrote.
		Object flags = attributes == null ? null : attributes.get(PDAcroFormField.DK_Ff);
		if (flags instanceof AcroFormFieldFlags) {
			// Every sub factory must return a PDWidgetAnnotation for this cast to hold.
			PDAcroFormField field = ((PDWidgetAnnotation) annotation).getAcroFormField();
			field.cosSetField(PDAcroFormField.DK_Ff, COSInteger.create(((AcroFormFieldFlags) flags).getValue()));
		}
		return annotation;
	}

	@Override
	public COSName getAnnotationType() {
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	/**
	 * The sub factory for the field type in <code>attributes</code>; text fields when none is
	 * given.
	 */
	protected WidgetSubFactory lookupSubFactory(Map attributes) throws ObjectCreationException {
		Object type = attributes == null ? null : attributes.get(PDAcroFormField.DK_FT);
		// A missing field type defaults to a text field.
		if (type == null || PDAcroFormField.CN_FT_Tx.equals(type)) {
			return new WidgetTextFactory();
		}
		if (PDAcroFormField.CN_FT_Sig.equals(type)) {
			return new WidgetSignatureFactory();
		}
		if (PDAcroFormField.CN_FT_Btn.equals(type)) {
			// Every button field goes to the radio factory.
			return new WidgetRadioFactory();
		}
		// Any other type, for example a choice field, is refused.
		throw new ObjectCreationException("field type '" + type + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
