/*
 * Wraps an SWT check button as a component. configure reads the initial state and an optional
 * label; createControl builds the button. initialize then replaces the state with the model's
 * Boolean when there is one, and apply writes the current selection back. configure must run
 * before createControl, and createControl must run before initialize or apply, which use the
 * button.
 */
package com.rentatix.claptz.ui.widgets.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

public class Checkbox extends CommonSWTComponent {

	private boolean value;

	private String label;

	private Button checkbox;

	@Override
	public boolean apply() {
		setModelValue(checkbox.getSelection());
		return super.apply();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// A missing "value" attribute leaves the box unchecked.
		setValue(ElementTools.getBoolean(element, "value", false));
		setLabel(element.attributeValue("label", null));
	}

	@Override
	public void createControl() {
		checkbox = new Button(getParentComposite(), SWT.CHECK);
		setImpl(checkbox);
		GridData data = new GridData(SWT.NONE, SWT.NONE,
				false, false);
		if (getLabel() != null) {
			checkbox.setText(getLabel());
			// A labelled box spans two columns of the parent grid; an unlabelled one takes a
			// single cell.
			data.horizontalSpan = 2;
		}
		checkbox.setLayoutData(data);
		if (!StringTools.isEmpty(getTip())) {
			checkbox.setToolTipText(getTip());
		}
		checkbox.setSelection(getValue());
	}

	public String getLabel() {
		return label;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public void initialize() {
		Boolean modelValueBoolean = getModelValueBoolean();
		// A null model value keeps the state set in createControl.
		if (modelValueBoolean != null) {
			checkbox.setSelection(modelValueBoolean);
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

}
