/*
 * Banner that shows a state node's medium icon next to its name in bold, on a light yellow
 * background, in a two-column grid. It creates its own Color and bold Font and releases them from
 * a dispose listener. If the node or its name is null, the constructor returns right after super.
 * The result is an empty composite with no layout, no children and no listener.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.tools.enumeration.common.EnumIconSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignatureLevelComposite extends Composite {
	/**
	 * 
	 * a state node, holds the items label and an icon indicating the validity
	 */
	private final StateNode stateNode;

	/**
	 * 
	 * an background color to be used by all subcomponents
	 */
	private Color backgroundColor = null;

	private Font boldFont;
	
	

	public SignatureLevelComposite(Composite parent, StateNode node) {
		super(parent, SWT.NONE);
		this.stateNode = node;
		// A null node is checked here before getName() is called, so neither a null node nor a
		// null name reaches the label code below.
		String labelText = node == null ? null : node.getName();
		if (labelText == null) {
			return;
		}

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		setLayout(layout);

		// This Color belongs to this widget and is released in onDispose.
		backgroundColor = new Color(getDisplay(), 255, 255, 220); // #ffffdc
		setBackground(backgroundColor);

		Label image = new Label(this, SWT.NONE);
		image.setImage(getImageForState());
		// The icon keeps its natural size and is centered vertically. The text column takes the
		// remaining width.
		image.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false,
				false));
		image.setBackground(backgroundColor);

		Label text = new Label(this, SWT.CENTER);
		text.setText(labelText);
		text.setBackground(backgroundColor);

		text.setFont(getBoldFont());

		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	protected Font getBoldFont() {
		if (boldFont == null) {
			// Only the first FontData entry is used. Its name and height are kept and its style is
			// replaced by bold. The font is created once and cached, so repeated calls share it.
			FontData fontData = this.getFont().getFontData()[0];
			boldFont = new Font(this.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
		}
		return boldFont;
	}

	protected Image getImageForState() {
		return stateNode.getImage(EnumIconSize.MEDIUM, getDisplay());
	}

	protected void onDispose() {
		// The isDisposed checks make a second call harmless and skip resources that were never
		// created.
		if (backgroundColor != null && !backgroundColor.isDisposed()) {
			backgroundColor.dispose();
		}
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
	}
}
