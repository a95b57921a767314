/*
 * Document wizard that adds a child wizard for choosing a report renderer that fits a model class.
 * On start it reads the class stored under modelType in its args and builds the child from a copy
 * of those args. When the user finishes, the renderer spec the child selected is copied back into
 * this wizard's args before the normal finish. updateSelectionWizard replaces the child for a new
 * model class.
 */
package com.rentatix.report.base.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.report.common.ui.ReportRendererSelectionWizard;
import com.rentatix.report.common.ui.ReportRendererSelectionWizardFactory;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ReportRendererWizard extends CommonDocumentWizard {

	private ReportRendererSelectionWizard rendererSelectionWizard;

	public ReportRendererWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected boolean basicPerformFinish() {
		if (rendererSelectionWizard != null) {
            // The selection lives in the child's own args, so it is read there and copied to the
            // same role in this wizard's args.
            String selectionRole = rendererSelectionWizard.getChildRole();
            InstanceSpec instanceSpec = InstanceSpec.get(
                    rendererSelectionWizard.getArgs(), selectionRole,
                    Object.class, null);
			InstanceSpec.put(getArgs(), selectionRole, instanceSpec);
		}
		return super.basicPerformFinish();
	}
	@Override
	protected void basicStart() {
		super.basicStart();
		Class<?> modelClass = (Class<?>) ArgTools.getClass(getArgs(),
                "modelType", null);
		createSelectionWizard(modelClass);
	}

	protected void createSelectionWizard(Class<?> modelClass) {
		if (modelClass == null) {
			return;
		}
		// A copy keeps the override below from changing this wizard's args.
		IArgs args2 = getArgs().copy();
		// we have to take control over modelClass
		args2.put("modelType", modelClass);
		try {
			rendererSelectionWizard = (ReportRendererSelectionWizard) WizardTools
					.createWizard(ReportRendererSelectionWizardFactory.ID, args2);
			// Changes of the selected processor factory in the child are re-fired as events of
			// this wizard, so listeners need only watch the parent.
			rendererSelectionWizard.addNotificationListener(
					AttributeChangedEvent.ID, new AttributeChangeListener(
							ProcessorFactorySelectionWizard.ATTR_SELECTEDPROCESSORFACTORY) {
						@Override
						public void handleAttributeChange(
								AttributeChangedEvent change) {
							ReportRendererWizard.this.triggerEvent(change);
						}
					});
			addWizard(rendererSelectionWizard);
		} catch (ObjectCreationException e) {
			// no selection wizard if it cannot be created
		}
	}

	public void updateSelectionWizard(Class<?> modelClass) {
		if (rendererSelectionWizard != null) {
			// The old child is dropped first; if the new class is null, no child remains.
			removeWizard(rendererSelectionWizard);
			rendererSelectionWizard = null;
		}
		createSelectionWizard(modelClass);
		// The container may be null, so the buttons are refreshed only when it exists.
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
	}


}
