/*
 * Factory that creates PKCS7DocumentSignerWizard instances and names the PKCS#7 signer factory ID
 * as its target. Before a wizard is created, it prepares the arguments so that an optional-style
 * wizard whose caller already supplied a locator skips the location page.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardStyle;
import com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PKCS7DocumentSignerWizardFactory extends CommonWizardFactory {

	public static final String ID = "com.rentatix.security.method.pkcs7.signing.ui.PKCS7DocumentSignerWizardFactory";

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PKCS7DocumentSignerWizard(this, args);
	}

	@Override
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		// The flag goes into the result of args.copy() rather than into the passed args, and that
		// result is what gets handed to the base preparation.
		IArgs newArgs = args.copy();
		if (WizardStyle.getArgWizardStyle(args) == WizardStyle.OPTIONAL
				&& args.isDefined("locator")) {
			// locator already given, skip locator page
			newArgs.put(PKCS7DocumentSignerWizard.ARG_SHOWLOCATORPAGE, false);

		}
		return super.basicPrepareArgs(newArgs);
	}

	protected String getTargetFactoryId() {
		return PKCS7DocumentSignerFactory.ID;
	}
}
