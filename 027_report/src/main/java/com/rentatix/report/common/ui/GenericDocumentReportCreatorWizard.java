/*
 * Wizard that configures a generic document report by joining a model selection wizard and a
 * renderer wizard. basicStart creates both child wizards, seeds each one with the current "model"
 * or "renderer" instance spec from this wizard's args, and listens for selection changes. A model
 * change is turned into a model class and passed to the renderer wizard. basicPerformFinish copies
 * the chosen specs back under the same keys that GenericDocumentReportCreator reads, and then
 * calls the base finish.
 */
package com.rentatix.report.common.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.report.base.IDocumentReportModelFactory;
import com.rentatix.report.base.IReportRendererFactory;
import com.rentatix.report.base.ui.ReportRendererWizard;
import com.rentatix.report.base.ui.ReportRendererWizardFactory;
import com.rentatix.report.common.GenericDocumentReportCreator;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class GenericDocumentReportCreatorWizard extends
		CommonDocumentWizard {

	private ReportModelSelectionWizard modelWizard;

	private ReportRendererWizard rendererWizard;

	public GenericDocumentReportCreatorWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected boolean basicPerformFinish() {
		if (modelWizard != null) {
			// ReportModelSelectionWizard sets its child role to "model", so this reads and writes
			// the same key as GenericDocumentReportCreator.ARG_MODEL.
			String modelChildRole = modelWizard.getChildRole();
			InstanceSpec spec = InstanceSpec.get(modelWizard.getArgs(),
					modelChildRole, Object.class, null);
			InstanceSpec.put(getArgs(), modelChildRole, spec);
		}
		if (rendererWizard != null) {
			InstanceSpec spec = InstanceSpec.get(rendererWizard.getArgs(),
					GenericDocumentReportCreator.ARG_RENDERER, Object.class, null);
			InstanceSpec.put(getArgs(), GenericDocumentReportCreator.ARG_RENDERER, spec);
		}
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// If creating either child wizard throws ObjectCreationException, the rest of the setup is
		// skipped without notice, but onModelChanged below still runs.
		try {
			// When skipModelSelection is set, no model wizard is created and modelWizard stays
			// null, so basicPerformFinish leaves any existing "model" spec in the args untouched.
			if (!isSkipModelSelection()) {
				IArgs args = Args.create();
				InstanceSpec.put(args, GenericDocumentReportCreator.ARG_MODEL, InstanceSpec
						.get(getArgs(), GenericDocumentReportCreator.ARG_MODEL, Object.class,
								null));
				args.put(ReportModelSelectionWizard.ARG_SKIPMODELSELECTION,
						getArgs().get(ReportModelSelectionWizard.ARG_SKIPMODELSELECTION));
				modelWizard = (ReportModelSelectionWizard) WizardTools
						.createWizard(ReportModelSelectionWizardFactory.ID,
								args);
				modelWizard
						.addNotificationListener(
								AttributeChangedEvent.ID,
								new AttributeChangeListener(
										ProcessorFactorySelectionWizard.ATTR_SELECTEDPROCESSORFACTORY) {
									@Override
									public void handleAttributeChange(
											AttributeChangedEvent event) {
										onModelChanged(event.getNewValue());
									}
								});
				addWizard(modelWizard);
			}
			IArgs args = Args.create();
			InstanceSpec.put(args, GenericDocumentReportCreator.ARG_RENDERER, InstanceSpec
					.get(getArgs(), GenericDocumentReportCreator.ARG_RENDERER,
							Object.class, null));
			rendererWizard = (ReportRendererWizard) WizardTools
					.createWizard(ReportRendererWizardFactory.ID, args);
			rendererWizard
					.addNotificationListener(
							AttributeChangedEvent.ID,
							new AttributeChangeListener(
									ProcessorFactorySelectionWizard.ATTR_SELECTEDPROCESSORFACTORY) {
								@Override
								public void handleAttributeChange(
										AttributeChangedEvent event) {
									onRendererChanged((IReportRendererFactory<?,?>) event
											.getNewValue());
								}
							});
			addWizard(rendererWizard);
		} catch (ObjectCreationException e) {
		}
		// Runs once at start with the stored "model" value, so the renderer wizard gets a model
		// class for a preselected model before any change event fires.
		onModelChanged(getArgs().get(GenericDocumentReportCreator.ARG_MODEL));
	}

	protected boolean isSkipModelSelection() {
		return ArgTools.getBoolean(getArgs(),
				ReportModelSelectionWizard.ARG_SKIPMODELSELECTION, false);
	}

	/**
	 * Something has been changed in the model wizard
	 * 
	 * @param selectedFactory
	 *            the factory as IFactory or as they are stored in the properties
	 *            (likely as their id)
	 */
	protected void onModelChanged(Object selectedFactory) {
		Class<?> type = null;
		if (selectedFactory != null) {
			IDocumentReportModelFactory factory = null;
			if (selectedFactory instanceof IDocumentReportModelFactory) {
				// already the instance to take
				factory = (IDocumentReportModelFactory) selectedFactory;
			} else if (selectedFactory instanceof String
					|| selectedFactory instanceof IArgs) {
				// the factory id or the stored factory arguments
				try {
					// A failure to resolve the id or the stored args is rethrown unchecked as
					// IllegalArgumentException.
					factory = (IDocumentReportModelFactory) InstanceSpec.toInstanceSpec(
							selectedFactory, Object.class).getRealFactory();
				} catch (ObjectCreationException e) {
					throw new IllegalArgumentException(e);
				}
			}
			// Any other non-null object leaves factory null, so that object's own runtime class is
			// used as the type.
			if (factory == null) {
				type = selectedFactory.getClass();
			} else {
				type = factory.getModelClass();
			}
		}
		// The type stays null when nothing is selected; the renderer wizard is updated only if
		// basicStart created it.
		if (rendererWizard != null) {
			rendererWizard.updateSelectionWizard(type);
		}
	}

	/**
	 * Hook for renderer selection changes; it is empty here.
	 */
	protected void onRendererChanged(IReportRendererFactory<?,?> newValue) {
	}

}
