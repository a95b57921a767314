package de.obvara.stage.report.signature;

import com.rentatix.report.base.IReportRenderer;
import com.rentatix.report.renderer.ReportRendererHTML;
import com.rentatix.report.renderer.ReportRendererPDF;
import com.rentatix.report.renderer.ReportRendererXML;
import com.rentatix.report.renderer.TemplateBasedReportRenderer;
import com.rentatix.report.renderer.TemplateBasedReportRendererFactory;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.stage.report.model.Report;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * The renderers of the signature {@link Report}: the model is rendered by the template
 * <code>report.html.jst</code> (HTML, and PDF imported from it) or <code>report.xml.jst</code>
 * (XML) beside this class; the report of "a.pdf" is named "a.pdf.report.&lt;format&gt;".
 */
public abstract class SignatureReportRendererFactory extends
		TemplateBasedReportRendererFactory<IReportRenderer, Report> {

	/**
	 * The signature report as PDF.
	 */
	public static class PDF extends SignatureReportRendererFactory {
		public PDF() {
			// The rendered type is named by id and looked up only when asked for, so it need not
			// exist when the factory is made.
			super("com.rentatix.document.pdf.PDFDocumentType");
		}

		@Override
		protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(Report model, IArgs args) {
			ReportRendererPDF renderer = new ReportRendererPDF(this);
			// PDF/A output only when the arguments ask for it; the default is off.
			renderer.setPdfaCompliant(ArgTools.getBoolean(args, ReportRendererPDF.ARG_PDFACOMPLIANT, false));
			return renderer;
		}
	}

	/**
	 * The signature report as HTML.
	 */
	public static class HTML extends SignatureReportRendererFactory {
		public HTML() {
			super("com.rentatix.document.html.HTMLDocumentType");
		}

		@Override
		protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(Report model, IArgs args) {
			return new ReportRendererHTML(this);
		}
	}

	/**
	 * The signature report as XML.
	 */
	public static class XML extends SignatureReportRendererFactory {
		public XML() {
			super("com.rentatix.document.xml.XMLDocumentType");
		}

		@Override
		protected TemplateBasedReportRenderer basicCreateTemplateBasedReportRenderer(Report model, IArgs args) {
			return new ReportRendererXML(this);
		}

		@Override
		protected String getTemplateName(Report model) {
			// Only XML swaps the template; PDF and HTML both use the HTML template.
			return "classpath:de/obvara/stage/report/signature/report.xml.jst";
		}
	}

	private final String renderedDocumentTypeId;

	protected SignatureReportRendererFactory(String renderedDocumentTypeId) {
		this.renderedDocumentTypeId = renderedDocumentTypeId;
	}

	@Override
	public Class<Report> getModelClass() {
		return Report.class;
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		// The lookup runs on every call; the result is not kept.
		return DocumentOutlet.get().lookupDocumentType(renderedDocumentTypeId);
	}

	@Override
	protected ILocator getReportBaseLocator(Report model) {
		// The report is placed by the validated document's locator with the suffix "report", so
		// a.pdf gives a.pdf.report.<format>.
		return model.idoc.getLocator();
	}

	@Override
	protected String getReportSuffix(Report model) {
		return "report";
	}

	@Override
	protected String getTemplateName(Report model) {
		return "classpath:de/obvara/stage/report/signature/report.html.jst";
	}
}
