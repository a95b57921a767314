/*
 * Base class for a wizard page that shows the page's args in a viewer supplied by a subclass and
 * writes the edits back on commit. createControl builds a one-column composite, asks
 * createArgsControl for the viewer and then fills it through initializeValues. The kind of value
 * depends on the viewer type: a CommonArgumentDeclarationViewer gets a declaration block with one
 * constant per flattened arg, and a CommonInstanceSpecViewer gets an InstanceSpec built from the
 * args. pageCommit reverses the first case by applying the edited block into fresh Args and
 * merging them into the page args.
 */
package com.rentatix.application.wizard;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ArgumentDeclarationWizardPage extends
		CommonWizardPage {

	/**
	 * The logger for this class.
	 */
	private static final ILogger Log = PACKAGE.Log;

	private Viewer argsControl;

	private Composite composite;

	protected ArgumentDeclarationWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Must return a viewer with a control; that control is laid out to fill the page composite.
	 */
	protected abstract Viewer createArgsControl(Composite theParent);

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(composite);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);
		setControl(composite);
		argsControl = createArgsControl(composite);
		argsControl.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		// Runs only after argsControl is assigned, because initializeValues dispatches on its
		// type.
		initializeValues();
	}

	protected void initializeValues() {
		if (argsControl instanceof CommonArgumentDeclarationViewer) {
			IDeclarationBlock declarationBlock = new DeclarationBlock(this);
			// A declaration failure is logged, and the block is still handed to the viewer with
			// whatever was declared before the error.
			try {
				CommonArgumentDeclarationViewer.declareArgs(declarationBlock, getArgs(), null);
			} catch (DeclarationException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			argsControl.setValue(declarationBlock);
		}
		if (argsControl instanceof CommonInstanceSpecViewer) {
			InstanceSpec specblock = new InstanceSpec(Object.class, null, getArgs());
			argsControl.setValue(specblock);
		}
	}

	/**
	 * Always complete, so this page never blocks navigation on its own.
	 */
	@Override
	public boolean isPageComplete() {
		return true;
	}

	@Override
	protected boolean pageCommit() {
		if (argsControl instanceof CommonArgumentDeclarationViewer) {
			IArgs dependentValues = Args.create();
			ArgumentDeclarator engine = new ArgumentDeclarator();
			try {
				engine.apply(
						((CommonArgumentDeclarationViewer) argsControl).getValue(),
						dependentValues);
			} catch (DeclarationException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			// The merge happens even if apply failed, so any partial result still reaches the page
			// args.
			ArgTools.putAllDeep(getArgs(), dependentValues);
		}
		if (argsControl instanceof CommonInstanceSpecViewer) {
			// getValue runs updateModel so the viewer pushes its edits into its InstanceSpec; the
			// returned value is not used here.
			argsControl.getValue();
		}
		return super.pageCommit();
	}
}
