/*
 * Wizard factory that creates a GenericDocumentReportCreatorWizard from the given args and names
 * GenericDocumentReportCreatorFactory.ID as its target factory, tying the wizard to the factory
 * that builds the report creator processor.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.report.common.GenericDocumentReportCreatorFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericDocumentReportCreatorWizardFactory extends
		CommonDocumentWizardFactory {

	public static final String ID = GenericDocumentReportCreatorWizardFactory.class.getName();
	
	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new GenericDocumentReportCreatorWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return GenericDocumentReportCreatorFactory.ID;
	}

}
