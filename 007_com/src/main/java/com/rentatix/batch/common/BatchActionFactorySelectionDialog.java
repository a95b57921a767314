package com.rentatix.batch.common;

import de.obvara.batch.kernel.IBatchActionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick the factory of a new batch action among the installed
 * {@link IBatchActionFactory} services; {@link #open()} answers 0 (OK) when one was picked.
 */
public class BatchActionFactorySelectionDialog extends Dialog {

	private IBatchActionFactory factory;

	private final List<IBatchActionFactory> factories = new ArrayList<>();

	private org.eclipse.swt.widgets.List list;

	public BatchActionFactorySelectionDialog(Shell parentShell) {
		super(parentShell);
		// The factories are looked up once per dialog, and their order here is the order of the
		// list entries.
		for (IBatchActionFactory candidate : ServiceLoader.load(IBatchActionFactory.class)) {
			factories.add(candidate);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(PACKAGE.Messages.getString("BatchActionFactorySelectionDialog.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.NONE);
		label.setText(PACKAGE.Messages.getString("BatchActionFactorySelectionDialog.message")); //$NON-NLS-1$
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.widthHint = 300;
		list.setLayoutData(data);
		for (IBatchActionFactory candidate : factories) {
			list.add(candidate.getLabel());
		}
		// Preselecting the first entry lets OK work without a click. With no factories nothing is
		// selected.
		if (!factories.isEmpty()) {
			list.select(0);
		}
		return area;
	}

	/**
	 * The chosen factory, or null.
	 */
	public IBatchActionFactory getFactory() {
		return factory;
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		// With no selection the dialog stays open and getFactory keeps answering null.
		if (index < 0) {
			return;
		}
		// The index fits factories because the entries were added in the same order.
		factory = factories.get(index);
		super.okPressed();
	}
}
