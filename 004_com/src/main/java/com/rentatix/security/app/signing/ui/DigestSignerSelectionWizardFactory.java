/*
 * Creates DigestSignerSelectionWizard instances and prepares their arguments first. In OPTIONAL
 * wizard style, if the incoming arguments already carry a "digestSigner" instance spec with a
 * factory, it adds showSelectionPage=false to a copy of the arguments. The adjusted copy then goes
 * on to the base class preparation.
 */
package com.rentatix.security.app.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardStyle;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DigestSignerSelectionWizardFactory extends
		CommonWizardFactory {
	static public final String ID = DigestSignerSelectionWizardFactory.class
			.getName();

	public DigestSignerSelectionWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DigestSignerSelectionWizard(this, args);
	}

	@Override
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		// The style and spec below are read from the original args; only newArgs is written to.
		IArgs newArgs = args.copy();
		WizardStyle style = WizardStyle.getArgWizardStyle(args);
		if (style == WizardStyle.OPTIONAL) {
			InstanceSpec spec = InstanceSpec.get(args, "digestSigner",
					ISigner.class, null);
			// A spec without a factory does not count, so the page visibility is left alone in
			// that case.
			if ((spec != null) && (spec.getFactory() != null)) {
				newArgs.put("showSelectionPage", false);
			}
		}
		return super.basicPrepareArgs(newArgs);
	}

}
