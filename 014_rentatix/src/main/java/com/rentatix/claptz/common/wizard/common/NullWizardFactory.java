/*
 * A wizard factory whose instances are NullWizards, built with this factory and the given args;
 * each call returns a new one.
 */
package com.rentatix.claptz.common.wizard.common;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class NullWizardFactory extends CommonWizardFactory {

	public NullWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new NullWizard(this, args);
	}

}
