/*
 * Adds signature actions to the popup menu of a PDF viewer. It registers four actions and lays out
 * their triggers in two separated flat groups. Each trigger's visibility needs exactly one
 * selected element of a given type. supports limits all this to PDFViewer targets.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.processor.document.pdf.common.PDFViewer;
import com.rentatix.security.app.validation.ShowSignedVersionAction;
import com.rentatix.security.app.validation.StateDetailAction;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.Predicates;

public class WDSignatureWidgetContext extends CommonWidgetDefinitionsFactory {
	protected void declareActions(IActionRegistry registry) {
		registry.registerAction(new ShowSignedVersionAction(this));
		registry.registerAction(new StateDetailAction(this));
		registry.registerAction(new SignatureClearAction(this));
		registry.registerAction(new SignatureValidateAction(this));
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);

		builder.startGroup("top","flat; separator");
		// Visibility only needs one selected form field of any kind; isEnabled then also requires
		// a signed signature field.
		builder.createTrigger("SignatureValidateAction")
				.setValue("visible", isSelection(PDAcroFormField.class, 1, 1));
		// The signed-version and state-detail triggers both need exactly one selected signature
		// validation entry.
		builder.createTrigger("ShowSignedVersionAction")
				.setValue("visible", isSelection(IVSSignatureEntry.class, 1, 1));
		builder.createTrigger("StateDetailAction")
				.setValue("visible", isSelection(IVSSignatureEntry.class, 1, 1));
		builder.endGroup();
		
		builder.startGroup("bottom","flat; separator");
		// Clear is visible when either predicate holds: a single signature entry or a single form
		// field is selected.
		builder.createTrigger("SignatureClearAction")
				.setValue("visible", Predicates.or(new IMethodHandler[] {
					isSelection(IVSSignatureEntry.class, 1, 1),
					isSelection(PDAcroFormField.class, 1, 1)
				}));
		builder.endGroup();
	}

	protected boolean supports(Object target, Object context) {
		// Only PDFViewer targets get these definitions.
		return target instanceof PDFViewer;
	}
}
