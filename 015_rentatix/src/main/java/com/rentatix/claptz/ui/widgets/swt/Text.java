/*
 * Single-line bordered text field that fills its cell horizontally. The "value" attribute is the
 * initial text, and initialize replaces it with any non-null model string. An empty model string
 * therefore clears the field, unlike Label. apply writes the current text back to the model, and
 * createControl must run before initialize or apply.
 */
package com.rentatix.claptz.ui.widgets.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class Text extends CommonSWTComponent {

	private String value;

	private org.eclipse.swt.widgets.Text text;

	@Override
	public boolean apply() {
		setModelValue(text.getText());
		return super.apply();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setValue(element.attributeValue("value", null));
	}

	@Override
	public void createControl() {
		text = new org.eclipse.swt.widgets.Text(getParentComposite(), SWT.BORDER);
		setImpl(text);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		text.setLayoutData(data);
		if (! StringTools.isEmpty(getTip())) {
			text.setToolTipText(getTip());				
		}
		if (getValue() != null) {
			text.setText(getValue());
		}
	}

	public String getValue() {
		return value;
	}

	@Override
	public void initialize() {
		String modelValue = getModelValueString();
		if (modelValue != null) {
			text.setText(modelValue);
		}
	}

	public void setValue(String value) {
		this.value = value;
	}

	
}
