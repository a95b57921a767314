package com.rentatix.report.renderer;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.RenamedLocator;
import de.obvara.tools.locator.StringLocator;

/**
 * An abstract report renderer that works on a model using a template language.
 * 
 */
abstract public class TemplateBasedReportRenderer extends
		CommonReportRenderer {

	/**
	 * the argument name
	 */
	public static final String ARG_TEMPLATENAME = "templateName";

	private String templateName;

	private IDocumentType templateDocumentType;

	protected TemplateBasedReportRenderer(IFactory factory) {
		super(factory);
	}

	/**
	 * The rendered document becomes the processor result; ok() is reached only if rendering throws
	 * nothing.
	 */
	protected void basicRun() throws Exception {
		setResult(renderReport(getModel()));
		ok();
	}

	/**
	 * The default extension for this document type.
	 * 
	 * @return the extension for the produced target
	 */
	protected String getDefaultExtension() {
		// Without a document type the extension is "unknown". For example, a report named "sales"
		// then yields "sales.unknown".
		if (getTemplateDocumentType() == null) {
			return "unknown";
		}
		return getTemplateDocumentType().getDefaultExtension();
	}

	/**
	 * @return the templateDocumentType
	 */
	public IDocumentType getTemplateDocumentType() {
		return templateDocumentType;
	}

	/**
	 * @return the templateName
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * The evaluated name for the template.
	 * 
	 * @return the template name
	 * @throws EvaluationException
	 */
	protected String getTemplateNameEvaluated() throws EvaluationException {
		return (String) getTemplateEvaluator().evaluate(getTemplateName(),
				Args.create());
	}

	/**
	 * the model is rendered in a template and a document is loaded from the
	 * template.
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 *             if something fails during the process
	 */
	protected IDocument renderReport(Object model) throws Exception {
		// The template is rendered first and converted to the target second. The document is saved
		// only when a locator is set; it is returned either way.
		IDocument document = renderTarget(renderTemplate(model));
		if (getLocator() != null) {
			IArgs saverArgs = Args.create();
			saverArgs.put("document", document);
			saverArgs.put("locator", getLocator());
			FunctorTools
					.perform(
							"com.rentatix.application.document.processor.DocumentSaverFactory", //$NON-NLS-1$
							saverArgs);
		}
		return document;
	}

	/**
	 * A document is created from the given template. Subclasses may process the
	 * input file and return an appropriate target document. This processing is
	 * part of the render process.
	 * 
	 * This method is invoked in any case (no matter if someone is interested in
	 * the properly rendered document.
	 * 
	 * @param templateLocator
	 *            A {@link ILocator} containing the rendered template
	 * @return A document containing the result of the renedering process
	 * @throws Exception
	 *             In case everything goes wrong
	 */
	abstract protected IDocument renderTarget(ILocator templateLocator)
			throws Exception;

	/**
	 * the model is rendered in a template
	 * 
	 * @param model
	 * @return
	 * @throws Exception
	 *             if something fails during the rendering
	 */
	protected ILocator renderTemplate(Object model) throws Exception {
		// Runs the evaluated template name as a "Script" code exit with the processor's args. The
		// result must be either an ILocatorSupport or a String.
		Object o = CodeExitTools.perform("Script", getTemplateNameEvaluated(), //$NON-NLS-1$
				null, getArgs());
		String reportName = getReportNameEvaluated();
		if (o instanceof ILocatorSupport) {
			// A locator result is renamed to report name, a dot and the extension. For example,
			// "sales" with "html" gives "sales.html".
			return new RenamedLocator(((ILocatorSupport) o).getLocator(),
					reportName + "." + getDefaultExtension());
		} else {
			// Any result other than an ILocatorSupport must be a String, or this cast fails; the
			// name and extension are passed separately.
			String templateString = (String) o;
			return new StringLocator(templateString, reportName,
					getDefaultExtension());
		}
	}

	/**
	 * @param templateDocumentType
	 *            the templateDocumentType to set
	 */
	public void setTemplateDocumentType(IDocumentType templateDocumentType) {
		this.templateDocumentType = templateDocumentType;
	}

	/**
	 * the name of the script that is used as a template for the report
	 * rendering. It will be applied to create the report document from a model.
	 * 
	 * @param templateName
	 *            the template name to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

}
