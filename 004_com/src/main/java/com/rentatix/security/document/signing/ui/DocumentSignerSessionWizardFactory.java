/*
 * Creates DocumentSignerSessionWizard instances, passing itself and the given args; ID is the
 * class name, used to look this factory up.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class DocumentSignerSessionWizardFactory extends CommonWizardFactory {

	public final static String ID = DocumentSignerSessionWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DocumentSignerSessionWizard(this, args);
	}

}
