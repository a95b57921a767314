/*
 * Creates and configures renderers that turn an IVSDocument into an XML validation report. Each
 * renderer gets a locator, a report name and the model. The locator comes from the "locator"
 * argument, and when that is absent an in-memory XML locator is used. The report name is either
 * taken from arguments or derived from the model, with the base locator and the "valreport" suffix
 * feeding that derivation.
 */
package de.obvara.security.report.etsi.renderer;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.report.common.CommonReportRendererFactory;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportRendererETSIXMLFactory extends CommonReportRendererFactory<SignatureReportRendererETSIXML, IVSDocument> {

	public final static String ID = SignatureReportRendererETSIXMLFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected SignatureReportRendererETSIXML basicCreateReportRenderer(IVSDocument model, IArgs args) throws ObjectCreationException {
		// getReportName is evaluated twice here, once for the fallback locator and once for the
		// renderer's name.
		SignatureReportRendererETSIXML reportRenderer = new SignatureReportRendererETSIXML(this);
		reportRenderer.setLocator(ArgTools.getLocator(args, "locator", new ByteArrayLocator(null, getReportName(model, args), "xml"),
				DocumentEnvironment.get().getLocatorFactory()));
		reportRenderer.setReportName(getReportName(model, args));
		reportRenderer.setModel(model);
		return reportRenderer;

	}

	/**
	 * An explicit "reportName" argument always wins. Otherwise the name is derived from the model,
	 * and extension replacement is off unless "replaceExtension" is true.
	 */
	protected String createReportName(IVSDocument model, IArgs args) {
		String reportName = ArgTools.getString(args, "reportName", null);
		if (reportName == null) {
			boolean replaceExtension = ArgTools.getBoolean(args, "replaceExtension", false);
			reportName = createReportName(model, replaceExtension);
		}
		return reportName;
	}

	@Override
	public Class<IVSDocument> getModelClass() {
		return IVSDocument.class;
	}

	@Override
	public IDocumentType getRenderedDocumentType() {
		return DocumentOutlet.get().lookupDocumentType("com.rentatix.document.xml.XMLDocumentType");
	}

	@Override
	protected ILocator getReportBaseLocator(IVSDocument model) {
		// A signed document with no underlying document yields null, so no base locator is
		// available for naming.
		IDocument idoc = model.getSignedDocument().getDocument();
		if (idoc != null) {
			return idoc.getLocator();
		}
		return null;
	}

	@Override
	protected String getReportSuffix(IVSDocument model) {
		return "valreport";
	}

}
