/*
 * Shows a tree group node as a bordered two-column grid holding a bold caption and the node's
 * name. The constructor builds all widgets at once, so the label keeps the name the node had at
 * construction time. Disposing removes the composite and every label inside it.
 */
package com.rentatix.security.crlstore;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * UI of crl store tool that controls the information about a crl tree node.
 */
public class CRLGroupControl implements ICRLControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CRLGroupNode crlGroup;

	private Composite composite;

	public CRLGroupControl(Composite parent, CRLGroupNode crlGroup) {
		this.crlGroup = crlGroup;
		initialize(parent);
	}

	private void initialize(Composite parent) {
		this.composite = new Composite(parent, SWT.BORDER);
		// With two columns, the caption and its value share one row.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Msg.getString("CRLGroupControl.LabelName"));
		FontData fontData = labelName.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		// Bold copy of the label's font; the dispose listener frees it when the label goes away.
		final Font font = new Font(labelName.getDisplay(), fontData);
		labelName.setFont(font);
		labelName.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				font.dispose();
			}
		});

		Label labelValue = new Label(composite, SWT.WRAP);
		// Filling and grabbing horizontal space lets a long name wrap within the available width.
		labelValue.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true,
				false));
		// The group must have a name, because a null name makes toString throw.
		labelValue.setText(crlGroup.getName().toString());
	}

	public CRLGroupNode getCrlGroup() {
		return crlGroup;
	}

	public void dispose() {
		this.composite.dispose();
	}

	public void submit() {
	}

}
