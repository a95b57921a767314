package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates a {@link StreamImporterWizard} for the importer factory named as target factory.
 */
public class StreamImporterWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call makes a new wizard holding this factory and the call's args.
		return new StreamImporterWizard(this, args);
	}
}
