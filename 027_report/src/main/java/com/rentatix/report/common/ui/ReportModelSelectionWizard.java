/*
 * Selection wizard for the report model. It offers the report model factories that
 * ReportEnvironment lists for the document type in the "documentType" argument, on one page that
 * cannot be skipped. Its child role is "model", and the initial args built for a chosen factory
 * also carry this wizard's "document" argument.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.report.base.ReportEnvironment;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class ReportModelSelectionWizard extends
		ProcessorFactorySelectionWizard {

	/**
	 * Specifies the document type that is used to determine the available
	 * factories
	 */
	public static final String ARG_DOCUMENTTYPE = "documentType";

	/**
	 * If set to true, the model selection wizard is skipped
	 */
	public static final String ARG_SKIPMODELSELECTION = "skipModelSelection";

	private static final String DEFAULT_IMAGE_NAME = "icons/document";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ReportModelSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		// GenericDocumentReportCreatorWizard reads the chosen spec back under this role, so the
		// role must stay equal to GenericDocumentReportCreator.ARG_MODEL.
		setChildRole("model");
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage modelSelectionPage = new ProcessorFactorySelectionPage("ReportModelSelectionPage");
		modelSelectionPage.setTitle(Msg.getString("ReportModelSelectionPage.Title"));
		modelSelectionPage.setDescription(Msg.getString("ReportModelSelectionPage.Description"));
		modelSelectionPage.setSkipPageLabel(Msg.getString("ReportModelSelectionPage.SkipPageLabel"));
		modelSelectionPage.setFactories(getProcessorFactories());
		modelSelectionPage.setMayBeSkipped(false);
		addPage(modelSelectionPage);
		// The page is added in either case and is only set hidden when skipModelSelection is true.
		modelSelectionPage.setHidden(isSkipModelSelection());
		super.basicStart();
	}

	@Override
	protected IArgs getInitialArgs(IFactory factory) {
		IArgs args = super.getInitialArgs(factory);
		// Forwards the "document" argument into the factory's initial args, the same key
		// GenericDocumentReportCreator sets before creating a model.
		args.put("document", getArgs().get("document"));
		return args;
	}

	protected IDocumentType getDocumentType() {
		return (IDocumentType) getArgs().get(ARG_DOCUMENTTYPE);
	}

	/**
	 * Return the Factories to select from
	 * 
	 */
	@Override
	public IFactory[] getStandardProcessorFactories() {
		// A missing "documentType" argument is passed on as null, and ReportEnvironment decides
		// what that yields.
		return ReportEnvironment.get().getDocumentReportModelFactories(getDocumentType());
	}

	protected boolean isSkipModelSelection() {
		return ArgTools.getBoolean(getArgs(),
				ReportModelSelectionWizard.ARG_SKIPMODELSELECTION, false);
	}

}
