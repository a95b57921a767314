/*
 * Shows static text in an SWT label aligned left and centred vertically in its grid cell. The
 * "text" attribute is applied in createControl. initialize replaces it only with a non-empty model
 * string, so an empty model value keeps the configured text. apply is inherited, so the label
 * never writes to the model.
 */
package com.rentatix.claptz.ui.widgets.swt;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class Label extends CommonSWTComponent {

	private String text;

	private org.eclipse.swt.widgets.Label label;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setText(element.attributeValue("text", null));
	}

	@Override
	public void createControl() {
		label = new org.eclipse.swt.widgets.Label(getParentComposite(), SWT.NONE);
		setImpl(label);
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		label.setLayoutData(layoutData);
		if (!StringTools.isEmpty(getTip())) {
			label.setToolTipText(getTip());
		}
		if (getText() != null) {
			label.setText(getText());
		}
	}

	public String getText() {
		return text;
	}

	@Override
	public void initialize() {
		String modelValueString = getModelValueString();
		if (! StringTools.isEmpty(modelValueString)) {
			label.setText(modelValueString);
		}
	}

	public void setText(String text) {
		this.text = text;
	}

}
