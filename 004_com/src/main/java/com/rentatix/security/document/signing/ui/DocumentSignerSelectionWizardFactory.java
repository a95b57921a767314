/*
 * Creates DocumentSignerSelectionWizard instances and prepares their args. Only for the OPTIONAL
 * wizard style, and only when the args already hold a "documentSigner" spec with a factory, it
 * adds showSelectionPage=false so the selection can be skipped. The flag is written to a copy of
 * the args, and that copy goes to the base preparation.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardStyle;
import com.rentatix.security.document.signing.IDocumentSigner;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Die WizardFactory der DocumentSignerSelectionWizard.
 * 
 */
public class DocumentSignerSelectionWizardFactory extends CommonWizardFactory {
	/**
	 * Die ID der Factory.
	 */
	static final public String ID = DocumentSignerSelectionWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DocumentSignerSelectionWizard(this, args);
	}

	@Override
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		// amend processor factory selection wizard args
		IArgs displayArgs = args.copy();
		WizardStyle wizardStyle = WizardStyle.getArgWizardStyle(args);
		if (WizardStyle.OPTIONAL == wizardStyle) {
			// check for a preselected signer
			InstanceSpec selectedSigner = InstanceSpec.get(args, "documentSigner", IDocumentSigner.class, null);
			// A spec without a factory does not count as a preselection, so the selection page
			// stays visible.
			if (selectedSigner != null && selectedSigner.getFactory() != null) {
				displayArgs.put("showSelectionPage", false);
			}
		}
		return super.basicPrepareArgs(displayArgs);
	}
}
