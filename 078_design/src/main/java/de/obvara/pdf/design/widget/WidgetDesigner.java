/*
 * Adapts the generic annotation designer to widget annotations and their AcroForm fields. For copy
 * and paste, createTransferable detaches the copy from its field tree and page, clears its
 * appearance, and stores the font and the qualified field name as attributes. addTransferable
 * reads those attributes back, makes sure the target document has an AcroForm, and registers the
 * field there under the stored name. It then rebuilds the appearance. Colors and rotation live in
 * the widget's appearance characteristics, which are created when first needed.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.design.AbstractAnnotationDesigner;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearanceCharacteristics;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.message.IMessageBundle;

/**
 * AnnotationDesigner for a PDF widget. We can modify background and border
 * colors of the widget.
 * 
 */
public class WidgetDesigner extends AbstractAnnotationDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public PDAnnotation addTransferable(PDAnnotation annotation, PDPage page)
			throws AnnotationDesignerException {

		// Both attributes are set by createTransferable, so the annotation must come from there;
		// without a "font" attribute, copyDeep fails on null.
		String fieldName = (String) annotation.getAttribute("fieldName");
		COSObject cosFont = ((COSObject) annotation.getAttribute("font"));
		// The font is built from a further deep copy, so the pasted field does not share COS
		// objects with the stored attribute.
		PDFont font = PDFont.META.createFromCos(cosFont.copyDeep());

		// The form must exist before the field is added to it at addField below.
		PDAcroForm form = page.getDoc().getAcroForm();
		if (form == null) {
			form = FormTools.createAcroForm(page.getDoc());
		}
		PDWidgetAnnotation widget = (PDWidgetAnnotation) super
				.addTransferable(annotation, page);
		PDAcroFormField field = widget.getAcroFormField();
		FormTools.addField(field, fieldName, form);
		field.setDefaultAppearanceFont(font);
		// The appearance was reset in createTransferable, so it has to be rebuilt here.
		createAppearance(widget);
		return widget;
	}

	@Override
	protected void basicSetBorderColor(PDAnnotation annotation, float[] color) {
		// The widget is only updated here, with no appearance rebuild. setFillColor adds that
		// rebuild after its own basic setter.
		PDAppearanceCharacteristics appChar = ((PDWidgetAnnotation) annotation)
				.getAppearanceCharacteristics();
		if (appChar == null) {
			appChar = PDAppearanceCharacteristics.META.createNew();
			((PDWidgetAnnotation) annotation)
					.setAppearanceCharacteristics(appChar);
		}
		appChar.setBorderColor(color);
	}

	protected void basicSetFillColor(PDAnnotation annotation, float[] color) {
		PDAppearanceCharacteristics appChar = ((PDWidgetAnnotation) annotation)
				.getAppearanceCharacteristics();
		if (appChar == null) {
			appChar = PDAppearanceCharacteristics.META.createNew();
			((PDWidgetAnnotation) annotation)
					.setAppearanceCharacteristics(appChar);
		}
		appChar.setBackgroundColor(color);
	}

	@Override
	public PDAnnotation createTransferable(PDAnnotation annotation) {
		PDAcroFormField field = ((PDWidgetAnnotation) annotation)
				.getAcroFormField();
		PDWidgetAnnotation copy = (PDWidgetAnnotation) super
				.createTransferable(annotation);
		// Entries from the field's logical root dictionary are copied into the copy's field
		// dictionary, so the copy still holds them once Parent is removed below.
		FormTools.fieldEntriesFill(field.getLogicalRoot().cosGetDict(), copy
				.getAcroFormField().cosGetDict());
		// Removing Parent, P and T detaches the copy from the source field tree, page and partial
		// name; the full name survives as the "fieldName" attribute.
		copy.cosRemoveField(PDAcroFormField.DK_Parent);
		copy.cosRemoveField(PDAnnotation.DK_P);
		copy.cosRemoveField(PDAcroFormField.DK_T);
		PDAppearanceTools.resetAppearance(copy.cosGetField(PDAnnotation.DK_AP)
				.asDictionary());
		// This requires the source field to have a default appearance font.
		copy.setAttribute("font", field.getDefaultAppearanceFont().cosGetObject().copyDeep());
		copy.setAttribute("fieldName", field.getQualifiedName());
		return copy;
	}

	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAcroFormField root = widget.getAcroFormField().getLogicalRoot();
		// The comparison is by COS object identity: the root leaves the calculation order only
		// when this widget's own field is the logical root.
		if (root.cosGetObject() == widget.getAcroFormField().cosGetObject()) {
			FormTools.calculationOrderRemove(root.getAcroForm(), root);
		}
		super.deleteAnnotation(annotation);
		// Hierarchy cleanup runs after the widget is deleted, so it sees the hierarchy without it.
		FormTools.cleanFieldHierarchy(root);
	}

	@Override
	public String getAnnotationLabel(PDAnnotation annotation) {
		PDAcroFormField field = ((PDWidgetAnnotation) annotation)
				.getAcroFormField();
		// The message key follows the field type and its flags. A button with none of the
		// pushbutton, radio or checkbox flags, and any type not tested here, fall through to the
		// generic label at the end.
		if (field.isTypeBtn()) {
			PDAFButtonField button = (PDAFButtonField) field;
			if (button.isPushbutton()) {
				return Msg.getString(
						"WidgetDesigner.AnnotationLabelPushbutton", new Object[] { field
								.getQualifiedName() });
			} else if (button.isRadio()) {
				return Msg.getString(
						"WidgetDesigner.AnnotationLabelRadio", new Object[] { field
								.getQualifiedName() });
			} else if (button.isCheckbox()) {
				return Msg.getString(
						"WidgetDesigner.AnnotationLabelCheckbox", new Object[] { field
								.getQualifiedName() });
			}
		} else if (field.isTypeCh()) {
			PDAFChoiceField choice = (PDAFChoiceField) field;
			if (choice.isCombo()) {
				return Msg.getString(
						"WidgetDesigner.AnnotationLabelCombo", new Object[] { field
								.getQualifiedName() });
			}
			// Choice fields that are not combo boxes get the list label.
			return Msg.getString(
					"WidgetDesigner.AnnotationLabelList", new Object[] { field
							.getQualifiedName() });
		} else if (field.isTypeTx()) {
			return Msg.getString(
					"WidgetDesigner.AnnotationLabelText", new Object[] { field
							.getQualifiedName() });
		} else if (field.isTypeSig()) {
			return Msg.getString(
					"WidgetDesigner.AnnotationLabelSignature", new Object[] { field
							.getQualifiedName() });
		}
		return Msg.getString(
				"WidgetDesigner.AnnotationLabel", new Object[] { field.getQualifiedName() });
	}

	@Override
	public COSName getAnnotationType() {
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	@Override
	public float[] getBorderColor(PDAnnotation annotation) {
		PDAppearanceCharacteristics appChar = ((PDWidgetAnnotation) annotation)
				.getAppearanceCharacteristics();
		// null means the widget has no appearance characteristics yet, and so no border color.
		return (appChar == null) ? null : PDFColorTools
				.fixColorValues(appChar.getBorderColor());
	}

	@Override
	public float[] getFillColor(PDAnnotation annotation) {
		PDAppearanceCharacteristics appChar = ((PDWidgetAnnotation) annotation)
				.getAppearanceCharacteristics();
		return (appChar == null) ? null : PDFColorTools
				.fixColorValues(appChar.getBackgroundColor());
	}

	@Override
	protected void rotateTransferable(PDAnnotation annotation, int rotate) {
		super.rotateTransferable(annotation, rotate);
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics apc = widget
				.getAppearanceCharacteristics();
		if (apc == null) {
			apc = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(apc);
		}
		// Rotation is added without wrapping, for example 270 plus 180 gives 450;
		// unrotateTransferable subtracts the same amount, so a pair of calls cancels out.
		apc.setRotation(apc.getRotation() + rotate);
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] color) {
		basicSetFillColor(annotation, color);
		createAppearance(annotation);
	}

	@Override
	public boolean supports(PDDocument doc) {
		// Both permissions are required; lacking either one makes this designer unsupported for
		// the document.
		return doc.getAccessPermissions().mayModifyAnnotation()
				&& doc.getAccessPermissions().mayModify();
	}

	@Override
	public boolean supportsBorderColor() {
		return true;
	}

	@Override
	public boolean supportsFillColor() {
		return true;
	}

	@Override
	protected void unrotateTransferable(PDAnnotation annotation, int rotate) {
		super.unrotateTransferable(annotation, rotate);
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics apc = widget
				.getAppearanceCharacteristics();
		if (apc == null) {
			apc = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(apc);
		}
		apc.setRotation(apc.getRotation() - rotate);
	}

}
