/*
 * Edits an interval trigger as a repeat count typed into a text field plus a time unit chosen from
 * a read-only combo. isComplete checks that the text parses as an int and that a unit is selected.
 * createTrigger parses without these checks, so it relies on isComplete having passed first, as
 * pageCommit ensures. initializeFromTrigger fills both widgets from an existing factory.
 */
package com.rentatix.service.scheduler;

import de.obvara.service.scheduler.trigger.IntervalTriggerFactory;
import de.obvara.service.scheduler.trigger.TimeUnit;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SimpleTriggerControl extends TriggerControl<IntervalTriggerFactory> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text valueText;

	private ComboViewer unitCombo;

	public SimpleTriggerControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void createControl() {
		{
			// Three columns keep the label, the number field and the unit combo on one row.
			GridLayout gridLayout = new GridLayout(3, false);
			SWTTools.configureLayout(gridLayout, true);
			setLayout(gridLayout);
		}
		{
			Label label = new Label(this, SWT.NULL);
			label.setText(Msg
					.getString("SimpleTriggerControl.label.repeat"));
		}
		{
			valueText = new Text(this, SWT.BORDER);
			GridData layoutData = new GridData();
			// A width hint of 20 pixels leaves room for a short number.
			layoutData.widthHint = 20;
			valueText.setLayoutData(layoutData);
		}

		{
			Combo combo = new Combo(this, SWT.READ_ONLY);
			unitCombo = new ComboViewer(combo);
			unitCombo.setContentProvider(new EnumerationContentProvider());
			unitCombo.setLabelProvider(new EnumerationLabelProvider());
			// The combo lists the items TimeUnit.META supplies and starts on its default, so a
			// fresh control already has a unit selected.
			unitCombo.setInput(TimeUnit.META);
			unitCombo.setSelection(new StructuredSelection(TimeUnit.META
					.getDefault()));
		}

	}

	@Override
	public IntervalTriggerFactory createTrigger() {
		IntervalTriggerFactory triggerFactory = new IntervalTriggerFactory();
		// Throws NumberFormatException on any text that isComplete would reject.
		triggerFactory.setInterval(Integer.parseInt(valueText.getText()));
		triggerFactory.setUnit((TimeUnit) ((IStructuredSelection) unitCombo
				.getSelection()).getFirstElement());
		return triggerFactory;
	}

	@Override
	public void initializeFromTrigger(IntervalTriggerFactory triggerFactory) {
		valueText.setText(String.valueOf(triggerFactory.getInterval()));
		unitCombo.setSelection(new StructuredSelection(triggerFactory.getUnit()));
	}

	@Override
	public boolean isComplete() {
		String value = valueText.getText();
		if (!StringTools.isNumeric(value)) {
			return false;
		}
		// The numeric check alone does not bound the size. A digit string such as 99999999999
		// exceeds 2147483647, so parseInt throws and the text counts as incomplete.
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		IStructuredSelection selection = (IStructuredSelection) unitCombo
				.getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		return true;
	}

}
