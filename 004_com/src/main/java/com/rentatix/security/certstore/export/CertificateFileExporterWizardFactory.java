package com.rentatix.security.certstore.export;

import com.rentatix.application.common.ui.AppendableLocatorSavePage;
import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizard asking for the file that {@link CertificateFileExporterFactory} writes,
 * and what to do if it exists.
 */
public class CertificateFileExporterWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CommonWizard(this, args) {
			@Override
			protected void basicStart() {
				super.basicStart();
				AppendableLocatorSavePage page = new AppendableLocatorSavePage("CertificateFile"); //$NON-NLS-1$
				// The page stores the chosen file under "locator", the argument
				// StreamCertificateExporter reads. "append" and "overwrite" match that class's
				// properties.
				page.setArgumentNameLocator(StreamCertificateExporter.ARG_LOCATOR);
				page.setArgumentNameAppend("append"); //$NON-NLS-1$
				page.setArgumentNameOverwrite("overwrite"); //$NON-NLS-1$
				// The first filter covers DER files. A file name ending in ".pem" is written as
				// PEM, and every other name as DER.
				page.setFilterExtensions(new String[] { "*.cer;*.crt;*.der", "*.pem", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				addPage(page);
			}
		};
	}

	@Override
	protected String getTargetFactoryId() {
		return CertificateFileExporterFactory.ID;
	}
}
