package de.obvara.security.report.signature;

import de.obvara.document.model.IDocument;
import de.obvara.report.base.IReportRenderer;
import de.obvara.report.renderer.CommonReportRenderer;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.processor.validation.ValidationProduct;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.license.LicenseException;

public abstract class CommonSignatureReportRenderer extends
		CommonReportRenderer implements IReportRenderer {

	protected CommonSignatureReportRenderer(IFactory processorFactory) {
		super(processorFactory);
	}

	@Override
	protected void basicRun() throws Exception {
		// License is checked before any rendering, so an unlicensed run produces no result.
		checkLicense();
		IDocument report = renderReport(getSignedDocument());
		// Result is set before ok(), so the processor only reports success with a report attached.
		setResult(report);
		ok();
	}

	protected void checkLicense() throws LicenseException {
		if (!ValidationProduct.isAuthorizedValidate()) {
			throw new LicenseException(
					"Validation report creation requires validation license!");
		}
	}

	public IVSDocument getSignedDocument() {
		// Model must be an IVSDocument, or this cast throws ClassCastException; a null model
		// yields null.
		return (IVSDocument) getModel();
	}

	/**
	 * Do the rendering of the report
	 * 
	 * @param target
	 *            The {@link IVSDocument} to create the report for.
	 * 
	 * @return A {@link IDocument} containing the rendered report.
	 * 
	 * @throws Exception
	 */
	abstract protected IDocument renderReport(IVSDocument target)
			throws Exception;

}
