/*
 * Selection wizard for the report renderer. It shows one page that cannot be skipped, listing the
 * renderer factories that ReportEnvironment returns for the class in the "modelType" argument, and
 * uses "renderer" as its child role.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.report.base.ReportEnvironment;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class ReportRendererSelectionWizard extends
		ProcessorFactorySelectionWizard {

	public static final String ARG_MODELTYPE = "modelType";

	private static final String DEFAULT_IMAGE_NAME = "icons/document";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ReportRendererSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		// Equal to GenericDocumentReportCreator.ARG_RENDERER, the key under which the report
		// creator looks up its renderer spec.
		setChildRole("renderer");
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage rendererSelectionPage = new ProcessorFactorySelectionPage("ReportRendererSelectionPage");
		rendererSelectionPage.setTitle(Msg.getString("ReportRendererSelectionPage.Title"));
		rendererSelectionPage.setDescription(Msg.getString("ReportRendererSelectionPage.Description"));
		rendererSelectionPage.setSkipPageLabel(Msg.getString("ReportRendererSelectionPage.SkipPageLabel"));
		rendererSelectionPage.setFactories(getProcessorFactories());
		rendererSelectionPage.setMayBeSkipped(false);
		addPage(rendererSelectionPage);
		super.basicStart();
	}

	protected Class<?> getModelType() {
		// Without a "modelType" argument this is null, and ReportEnvironment is then asked for
		// renderer factories with a null model type.
		return ArgTools.getClass(getArgs(), ARG_MODELTYPE, null);
	}

	/**
	 * Return the Factories to select from
	 * 
	 */
	@Override
	public IFactory[] getStandardProcessorFactories() {
		return ReportEnvironment.get()
				.getReportRendererFactories(getModelType());
	}

}
