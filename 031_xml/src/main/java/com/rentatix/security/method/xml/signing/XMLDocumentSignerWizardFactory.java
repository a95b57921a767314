package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.security.document.type.xml.signature.XMLDocumentInternalSignerFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizard that asks for the parameters of an XML signature; its preferences hold the
 * wizard options shown on the XML signer preference page.
 */
public class XMLDocumentSignerWizardFactory extends CommonWizardFactory {

	public static final String ID = XMLDocumentSignerWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call builds a new wizard bound to this factory and the given args.
		return new XMLDocumentSignerWizard(this, args);
	}

	/**
	 * The wizard configures the XML document signer.
	 */
	@Override
	protected String getTargetFactoryId() {
		// Ties this wizard and its preferences to the XML internal signer factory.
		return XMLDocumentInternalSignerFactory.ID;
	}

}
