/*
 * Builds a DocumentTimestampCreatorSelectionWizard from the given args, with itself as the
 * wizard's factory. DocumentTimestampCreatorWizard names this factory by the ID constant.
 */
package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * The factory for {@link DocumentTimestampCreatorSelectionWizard}
 * 
 */
public class DocumentTimestampCreatorSelectionWizardFactory extends
		CommonWizardFactory {

	public static final String ID = DocumentTimestampCreatorSelectionWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DocumentTimestampCreatorSelectionWizard(this, args);
	}

}
