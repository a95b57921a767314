/*
 * Wizard that begins with a tree page for choosing a certificate importer factory and continues
 * with the pages of the chosen factory under the child role "device".
 * getStandardProcessorFactories offers every factory registered for ICertificateImporter, and
 * ARG_AVAILABLECERTIFICATEIMPORTERS is set as the selector arg name. When the skipDeviceSelection
 * arg is true, the selection page is hidden and every factory counts as available. The "locator"
 * arg is copied into each factory's initial args, where file-based importer factories turn it into
 * locators.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionTreePage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class ImportCertificateWizard extends ProcessorFactorySelectionWizard {
	/**
	 * The message bundle for localization.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_SKIPDEVICESELECTION = "skipDeviceSelection"; //$NON-NLS-1$

	public static final String ARG_AVAILABLECERTIFICATEIMPORTERS = "availableCertificateImporters"; //$NON-NLS-1$

	public ImportCertificateWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setChildRole("device"); //$NON-NLS-1$

	}

	@Override
	protected void basicStart() {
		// Set before the selection page is built, so getProcessorFactories below sees this arg
		// name.
		setProcessorFactorySelectorArgName(ARG_AVAILABLECERTIFICATEIMPORTERS);
		ProcessorFactorySelectionTreePage page = new ProcessorFactorySelectionTreePage(
				""); //$NON-NLS-1$
		{
			page.setTitle(Msg.getString("SelectImporterPage.TitlePage")); //$NON-NLS-1$
			page.setFactories(getProcessorFactories());
			// The selection page cannot be skipped, but it may still be hidden below.
			page.setMayBeSkipped(false);
			addPage(page);
			if (isSkipDeviceSelection()) {
				page.setHidden(true);
			}
		}
		// The superclass start runs only after the selection page has been added.
		super.basicStart();
	}

	@Override
	protected IArgs getInitialArgs(IFactory factory) {
		IArgs initialArgs = super.getInitialArgs(factory);
		initialArgs.put("locator", getArgs().get("locator")); //$NON-NLS-1$ //$NON-NLS-2$
		return initialArgs;
	}

	public IFactory[] getStandardProcessorFactories() {
		return Outlet.get().lookupFactories(ICertificateImporter.class);
	}

	@Override
	protected boolean isAvailable(IFactory factory) {
		// With device selection skipped, no factory is filtered out.
		if (isSkipDeviceSelection())
			return true;
		return super.isAvailable(factory);
	}

	protected boolean isSkipDeviceSelection() {
		return ArgTools.getBool(getArgs(), ARG_SKIPDEVICESELECTION, false);
	}
}
