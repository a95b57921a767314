/*
 * Builds the popup menu for a selected signature entry in a signature info view, and highlights
 * that signature's form field in the document viewer. It registers actions to show the signed
 * version, to clear the signature and to show the field. A "field" group holding the three
 * triggers is shown only when getSignatureField resolves the selection to an AcroForm signature
 * field. The show-field action is enabled through mayOpen and runs doOpen, which marks the field's
 * first annotation with an AnnotationMarker. Only one marker is kept at a time, and the previous
 * one is disposed before a new one is made.
 */
package com.rentatix.security.app.validation.info.pdf;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.tool.AnnotationMarker;
import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.security.app.validation.ShowSignedVersionAction;
import com.rentatix.security.app.validation.info.SignatureInfo;
import com.rentatix.security.method.pdf.common.SignatureClearAction;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

import java.util.List;

public class WDSignatureEntryStateContext extends
		CommonWidgetDefinitionsFactory {

	/**
	 * Field object showField defined.
	 */
	protected static final String CMD_SHOW_FIELD = "showField";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Reads the selection stored under the node's "target" attribute and returns true only when it
	 * resolves to a signature field, so otherwise the whole "field" group stays hidden.
	 */
	private IMethodHandler isVisible = new IMethodHandler() {
		public Object invoke(Object target, IArgs args) throws MethodException {
			IAttributeSupport node = (IAttributeSupport) target;
			ISelection selection = (ISelection) node
					.getAttribute("target");
			PDAFSignatureField field = getSignatureField(selection);
			return field != null;
		}
	};

	/**
	 * Marker of the field shown last. It is null until the first open and is kept so that the next
	 * doOpen can dispose of it.
	 */
	private AnnotationMarker marker;

	protected void declareActions(IActionRegistry registry) {
		registry.registerAction(new ShowSignedVersionAction(this));
		registry.registerAction(new SignatureClearAction(this));
		// This inner action handles both its enabled state and its execution by checking its id.
		SignatureEntryStateAction showFieldAction = new SignatureEntryStateAction(
				CMD_SHOW_FIELD);
		showFieldAction.setLabel(Msg
				.getMessage("WDSignatureEntryStateContext.LabelShowField"));
		registry.registerAction(showFieldAction);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The "field" group is nested inside "additions", and the two endGroup calls below close
		// them innermost first.
		builder.startGroup("additions", "flat; separator");
		builder.startGroup("field", "flat; separator").setValue("visible",
				isVisible);
		builder.createTrigger("ShowSignedVersionAction");
		builder.createTrigger("SignatureClearAction");
		builder.createTrigger(CMD_SHOW_FIELD);

		builder.endGroup();
		builder.endGroup();
	}

	protected void doOpen(ISelection selection, SignatureInfo signatureInfo) {
		// The old marker is cleared first, so it disappears even when the new field has no
		// annotation and the method returns early.
		if (marker != null) {
			marker.dispose();
			marker = null;
		}
		// The field is used without a null check, so the selection must resolve to a field, as
		// mayOpen checks.
		PDAFSignatureField field = getSignatureField(selection);
		List annotations = field.getAnnotations();
		if (annotations == null || annotations.size() == 0) {
			return;
		}
		// Only the first annotation is marked, the same one that mayOpen measured.
		PDAnnotation annotation = (PDAnnotation) annotations.get(0);
		IViewer viewer = ViewerTools.getViewer(signatureInfo.getDocument());
		marker = new AnnotationMarker(annotation, viewer);
	}

	protected PDAFSignatureField getSignatureField(ISelection selection) {
		// Walks from the selection to the container entry, the validation target, the PDF
		// container entry, the PDSignature and finally its AcroForm field. It returns null at the
		// first step that does not match; for example, two selected entries give null.
		if (selection == null || selection.getSize() != 1) {
			return null;
		}
		Object element = selection.getFirstElement();
		if (!(element instanceof IVSSignatureContainerEntry)) {
			return null;
		}
		IValidationTarget target = ((IVSSignatureContainerEntry) element)
				.getValidationTarget();
		if (target == null) {
			return null;
		}
		if (!(target.getImpl() instanceof PDFSignatureContainerEntry)) {
			return null;
		}
		PDFSignatureContainerEntry orgEntry = (PDFSignatureContainerEntry) target
				.getImpl();
		// should be a PDF document
		PDSignature pdSignature = (PDSignature) orgEntry.getImpl();
		if (pdSignature == null) {
			return null;
		}
		return pdSignature.getAcroFormField();
	}

	protected boolean mayOpen(ISelection selection, SignatureInfo signatureInfo) {
		PDAFSignatureField field = getSignatureField(selection);
		if (field == null) {
			return false;
		}
		List annotations = field.getAnnotations();
		if (annotations == null || annotations.size() == 0) {
			return false;
		}
		PDAnnotation annotation = (PDAnnotation) annotations.get(0);
		// A zero width or height leaves no visible area to mark, so the action is disabled.
		if (annotation.getRectangle().getWidth() == 0
				|| annotation.getRectangle().getHeight() == 0) {
			return false;
		}
		// The marker needs a viewer for a PDFDocument, so any other document type disables the
		// action.
		return signatureInfo.getDocument() instanceof PDFDocument;
	}

	/**
	 * Contributes only for a SignatureInfo input; the target argument is not checked.
	 */
	protected boolean supports(Object input, Object target) {
		return input instanceof SignatureInfo;
	}

	private class SignatureEntryStateAction extends Action {
		public SignatureEntryStateAction(String id) {
			super(id, WDSignatureEntryStateContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall functorCall) {
			// The processor is cast to SignatureInfo, so a processor of another type throws
			// ClassCastException.
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools
					.getProcessor(functorCall);
			ISelection selection = WidgetContributionTools
					.getSelection(functorCall);
			String id = getId();
			if (id == null) {
				return false;
			}
			// Only CMD_SHOW_FIELD has behaviour; any other id is disabled and does nothing.
			if (id.equals(CMD_SHOW_FIELD)) {
				return mayOpen(selection, processor);
			}
			return false;
		}

		@Override
		public Object perform(IFunctorCall functorCall) {
			SignatureInfo processor = (SignatureInfo) WidgetContributionTools
					.getProcessor(functorCall);
			ISelection selection = WidgetContributionTools
					.getSelection(functorCall);
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_SHOW_FIELD)) {
				doOpen(selection, processor);
			}
			// Always returns null; the only visible effect is the marker set up by doOpen.
			return null;
		}
	}
}
