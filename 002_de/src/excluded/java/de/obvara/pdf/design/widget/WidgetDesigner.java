/*
 * Handles widget annotations of interactive forms for the annotation designer: copying them out,
 * pasting them back into a page, deleting, labelling, and editing colors and rotation.
 * createTransferable strips a widget of its links into the form and page, and carries the field
 * name and a deep copy of the default appearance font as attributes. addTransferable reads those
 * two attributes back, makes sure the document has an AcroForm, and registers the pasted widget's
 * field under that name. Border color, fill color and rotation all live in the widget's appearance
 * characteristics, which are created on first write.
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

public class WidgetDesigner extends AbstractAnnotationDesigner {
	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public PDAnnotation addTransferable(PDAnnotation transferable, PDPage page) throws AnnotationDesignerException {
		// Both attributes are expected from createTransferable, and a missing font attribute fails
		// here before anything is added to the page. The font is deep-copied again so each paste
		// gets its own font object.
		String fieldName = (String) transferable.getAttribute("fieldName");
		COSObject fontCos = (COSObject) transferable.getAttribute("font");
		PDFont font = (PDFont) PDFont.META.createFromCos(fontCos.copyDeep());
		// The AcroForm is created first when absent, so the field can be registered in it right
		// after the widget is added.
		PDAcroForm acroForm = page.getDoc().getAcroForm();
		if (acroForm == null) {
			acroForm = FormTools.createAcroForm(page.getDoc());
		}
		PDWidgetAnnotation widget = (PDWidgetAnnotation) super.addTransferable(transferable, page);
		PDAcroFormField acroFormField = widget.getAcroFormField();
		// The field is registered and given its font before createAppearance runs.
		FormTools.addField(acroFormField, fieldName, acroForm);
		acroFormField.setDefaultAppearanceFont(font);
		createAppearance(widget);
		return widget;
	}

	@Override
	protected void basicSetBorderColor(PDAnnotation annotation, float[] value) {
		// Appearance characteristics are created and attached on first write; the same pattern is
		// used for fill color and rotation.
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		if (ac == null) {
			ac = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(ac);
		}
		ac.setBorderColor(value);
	}

	protected void basicSetFillColor(PDAnnotation annotation, float[] value) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		if (ac == null) {
			ac = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(ac);
		}
		ac.setBackgroundColor(value);
	}

	@Override
	public PDAnnotation createTransferable(PDAnnotation annotation) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		// The source field is read from the original widget, because its root entries are what get
		// copied into the transferable.
		PDAcroFormField acroFormField = widget.getAcroFormField();
		PDWidgetAnnotation transfer = (PDWidgetAnnotation) super.createTransferable(annotation);
		// copy the entries of the root field into the copied widget and drop
		// its references to the parent field and the page
		PDAcroFormField targetField = transfer.getAcroFormField();
		FormTools.fieldEntriesFill(acroFormField.getLogicalRoot().cosGetDict(), targetField.cosGetDict());
		transfer.cosRemoveField(PDAcroFormField.DK_Parent);
		transfer.cosRemoveField(PDAnnotation.DK_P);
		// drop the title and reset the appearance of the copy
		transfer.cosRemoveField(PDAcroFormField.DK_T);
		// The source widget must have an AP entry, since it is read as a dictionary without a null
		// check.
		PDAppearanceTools.resetAppearance(transfer.cosGetField(PDAnnotation.DK_AP).asDictionary());
		// Name and font go into attributes because the copy has lost its title and its link to the
		// root field; addTransferable restores both.
		transfer.setAttribute("font", acroFormField.getDefaultAppearanceFont()
				.cosGetObject().copyDeep());
		transfer.setAttribute("fieldName", acroFormField.getQualifiedName());
		return transfer;
	}

	@Override
	public void deleteAnnotation(PDAnnotation annotation) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		// The root is taken before the superclass deletes the widget, and is then passed to
		// cleanFieldHierarchy. Only when the widget's field is the root itself is it removed from
		// the calculation order; a widget under a parent leaves it there.
		PDAcroFormField acroFormField = widget.getAcroFormField().getLogicalRoot();
		if (acroFormField.cosGetObject() == widget.getAcroFormField().cosGetObject()) {
			// the widget's field is the root field itself
			FormTools.calculationOrderRemove(acroFormField.getAcroForm(), acroFormField);
		}
		super.deleteAnnotation(annotation);
		FormTools.cleanFieldHierarchy(acroFormField);
	}

	@Override
	public String getAnnotationLabel(PDAnnotation annotation) {
		PDAcroFormField acroFormField = ((PDWidgetAnnotation) annotation).getAcroFormField();
		// A button field that is neither pushbutton, radio nor checkbox falls through to the
		// generic label, as does any type not listed here.
		if (acroFormField.isTypeBtn()) {
			PDAFButtonField buttonField = (PDAFButtonField) acroFormField;
			if (buttonField.isPushbutton()) {
				return Msg.getString("WidgetDesigner.AnnotationLabelPushbutton", acroFormField.getQualifiedName());
			} else if (buttonField.isRadio()) {
				return Msg.getString("WidgetDesigner.AnnotationLabelRadio", acroFormField.getQualifiedName());
			} else if (buttonField.isCheckbox()) {
				return Msg.getString("WidgetDesigner.AnnotationLabelCheckbox", acroFormField.getQualifiedName());
			}
		} else if (acroFormField.isTypeCh()) {
			if (((PDAFChoiceField) acroFormField).isCombo()) {
				return Msg.getString("WidgetDesigner.AnnotationLabelCombo", acroFormField.getQualifiedName());
			} else {
				return Msg.getString("WidgetDesigner.AnnotationLabelList", acroFormField.getQualifiedName());
			}
		} else if (acroFormField.isTypeTx()) {
			return Msg.getString("WidgetDesigner.AnnotationLabelText", acroFormField.getQualifiedName());
		} else if (acroFormField.isTypeSig()) {
			return Msg.getString("WidgetDesigner.AnnotationLabelSignature", acroFormField.getQualifiedName());
		}
		return Msg.getString("WidgetDesigner.AnnotationLabel", acroFormField.getQualifiedName());
	}

	@Override
	public COSName getAnnotationType() {
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	@Override
	public float[] getBorderColor(PDAnnotation annotation) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		// Missing appearance characteristics yield null rather than a default color; present
		// values pass through fixColorValues.
		return ac == null ? null : PDFColorTools.fixColorValues(ac.getBorderColor());
	}

	@Override
	public float[] getFillColor(PDAnnotation annotation) {
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		return ac == null ? null : PDFColorTools.fixColorValues(ac.getBackgroundColor());
	}

	@Override
	protected void rotateTransferable(PDAnnotation transferable, int angle) {
		super.rotateTransferable(transferable, angle);
		PDWidgetAnnotation widget = (PDWidgetAnnotation) transferable;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		if (ac == null) {
			ac = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(ac);
		}
		// The angle is added to the stored rotation without wrapping, so 270 rotated by 180 is
		// stored as 450.
		ac.setRotation(ac.getRotation() + angle);
	}

	@Override
	public void setFillColor(PDAnnotation annotation, float[] value) {
		// The appearance is regenerated after the color change so the visible widget reflects it.
		basicSetFillColor(annotation, value);
		createAppearance(annotation);
	}

	@Override
	public boolean supports(PDDocument doc) {
		// Both the modify-annotation and the modify permissions are required.
		return doc.getAccessPermissions().mayModifyAnnotation() && doc.getAccessPermissions().mayModify();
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
	protected void unrotateTransferable(PDAnnotation transferable, int angle) {
		super.unrotateTransferable(transferable, angle);
		PDWidgetAnnotation widget = (PDWidgetAnnotation) transferable;
		PDAppearanceCharacteristics ac = widget.getAppearanceCharacteristics();
		if (ac == null) {
			ac = PDAppearanceCharacteristics.META.createNew();
			widget.setAppearanceCharacteristics(ac);
		}
		// The angle is subtracted again, so rotating and then unrotating by the same angle
		// restores the earlier value.
		ac.setRotation(ac.getRotation() - angle);
	}
}
