/*
 * Creates an RFC3161DocumentTimestampCreatorWizard, passing itself and the given args, and names
 * RFC3161DocumentTimestampCreatorFactory as the factory the wizard works with.
 */
package com.rentatix.security.method.rfc3161.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.rfc3161.RFC3161DocumentTimestampCreatorFactory;

import de.obvara.tools.functor.IArgs;

public class RFC3161DocumentTimestampCreatorWizardFactory extends
		CommonWizardFactory {

	/**
	 * The RFC 3161 preference page uses this ID to find this wizard factory.
	 */
	public final static String ID = RFC3161DocumentTimestampCreatorWizardFactory.class
			.getName();

	public RFC3161DocumentTimestampCreatorWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new RFC3161DocumentTimestampCreatorWizard(this, args);
	}

	protected String getTargetFactoryId() {
		// Links the wizard to the processor factory that actually creates the timestamp.
		return RFC3161DocumentTimestampCreatorFactory.ID;
	}

}
