package de.obvara.stage.report.signature;

import com.rentatix.report.base.IDocumentReportModel;
import com.rentatix.report.common.CommonDocumentReportModelFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.stage.report.model.Report;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * The report model of the signatures of a document: a processor whose result is the
 * {@link Report} of the document's validation (the document is validated by the report if it
 * carries no validation result).
 */
public class SignatureReportModelFactory extends CommonDocumentReportModelFactory<Report> {

	/**
	 * The factory is identified by its class name.
	 */
	public static final String ID = SignatureReportModelFactory.class.getName();

	/**
	 * The processor building the report model of its document.
	 */
	public static class SignatureReportModel extends CommonDocumentProcessor implements IDocumentReportModel {

		protected SignatureReportModel(IFactory factory, IDocument document) {
			super(factory, document);
		}

		@Override
		protected void basicRun() throws Exception {
			// ok is reached only after the report is built, so an exception from Report skips it.
			setResult(new Report(getDocument()));
			ok();
		}
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
		// Each document gets its own processor; the args are not used.
		return new SignatureReportModel(this, document);
	}

	@Override
	public Class<Report> getModelClass() {
		return Report.class;
	}
}
