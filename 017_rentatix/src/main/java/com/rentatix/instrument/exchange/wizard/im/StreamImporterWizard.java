package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.application.wizard.LocatorLoadPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Wizard for a stream importer: asks for the file to import (the "importLocator" argument, or
 * the one that "locatorArgument" names) and then runs the importer of the target factory.
 */
public class StreamImporterWizard extends CommonWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_IMPORTLOCATOR = "ImportLocatorPage"; //$NON-NLS-1$

	/**
	 * The argument naming the argument that gets the file (by default the import locator; e.g.
	 * "sourceDocument" for the page processors that take pages from a source document).
	 */
	public static final String ARG_LOCATORARGUMENT = "locatorArgument"; //$NON-NLS-1$

	public StreamImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// The title is read from the message bundle once, when the wizard is built.
		setWindowTitle(Msg.getString("StreamImporterWizard.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		LocatorLoadPage page = new LocatorLoadPage(PAGE_IMPORTLOCATOR);
		page.setDescription(Msg.getString("StreamImporterWizard.ImportLocatorDescription")); //$NON-NLS-1$
		// The page stores the chosen file under the argument named by "locatorArgument",
		// "importLocator" if that argument is absent.
		page.setArgumentNameLocator(ArgTools.getString(getArgs(), ARG_LOCATORARGUMENT,
				StreamImporter.ARG_IMPORTLOCATOR));
		addPage(page);
	}
}
