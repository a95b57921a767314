/*
 * A loader processor that passes its locator and a selector of matching importer factories to the
 * wizard tooling for CertificateImporterFactory.ID. It produces no document: getDocument returns
 * null and the description is empty. A cancelled run maps to cancel and a completed run to ok.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.IProcessorFactorySelector;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.ILoader;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.locator.ILocator;

/**
 * A processor for loading certificates from a locator via the certificate
 * importer.
 */
public class CertificateLoader extends CommonProcessor implements ILoader {

	private ILocator locator;
	private IProcessorFactorySelector importerFactorySelector;

	public CertificateLoader(IFactory factory,
			IProcessorFactorySelector importerFactorySelector) {
		super(factory);
		this.importerFactorySelector = importerFactorySelector;
	}

	@Override
	protected void basicRun() throws FunctorException {
		// The args are built fresh on each run, so only the locator and the selector reach the
		// processing.
		Args args = Args.create();
		args.put("locator", getLocator());
		args.put("availableCertificateImporters",
				getImporterFactorySelector());
		try {
			WizardTools.processProcessorFactoryId(CertificateImporterFactory.ID,
					args);
			ok();
		} catch (FunctorCancelledException e) {
			cancel();
		}
	}

	public IDocument getDocument() {
		// The import goes into the certificate store rather than into a document, so there is none
		// to return.
		return null;
	}

	protected String getDocumentDescription() {
		return "";
	}

	public IProcessorFactorySelector getImporterFactorySelector() {
		return importerFactorySelector;
	}

	public ILocator getLocator() {
		return locator;
	}

	public void setImporterFactorySelector(
			IProcessorFactorySelector importerFactorySelector) {
		this.importerFactorySelector = importerFactorySelector;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

}
