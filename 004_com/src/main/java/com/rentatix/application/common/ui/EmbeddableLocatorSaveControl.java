/*
 * Adds an embed check box after the appendable control's widgets and keeps its state in
 * currentEmbed, firing an "embed" change event each time it is set. The constructor enables both
 * directory and file selection on the base control. When the user toggles the box, setCurrentEmbed
 * runs and then the updateControls hook, which is empty here.
 */
package com.rentatix.application.common.ui;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Extends the LocatorSaveControl with an additional "Embed document" button.
 * 
 */
public class EmbeddableLocatorSaveControl extends AppendableLocatorSaveControl {
	public static final String ATTR_EMBED = "embed";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected Button buttonEmbedDocument;

	protected boolean currentEmbed;

	public EmbeddableLocatorSaveControl(Composite composite, int style) {
		super(composite, style);
		setSupportDirectory(true);
		setSupportFile(true);
	}

	@Override
	protected void initialize() {
		super.initialize();
		buttonEmbedDocument = new Button(this, SWT.CHECK);
		buttonEmbedDocument.setText(Msg.getString(
						"EmbeddableLocatorSaveControl.EmbedDocument", //$NON-NLS-1$
				new Object[0]));
		buttonEmbedDocument.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setCurrentEmbed(buttonEmbedDocument.getSelection());
				updateControls();
			}

		});
	}

	public boolean isCurrentEmbed() {
		return currentEmbed;
	}

	public void setCurrentEmbed(boolean embed) {
		boolean oldValue = currentEmbed;
		currentEmbed = embed;
		// The guard avoids writing the selection back when the call came from the check box's own
		// listener; the event carries the old and new booleans.
		if (currentEmbed != buttonEmbedDocument.getSelection()) {
			buttonEmbedDocument.setSelection(currentEmbed);
		}
		triggerChange(ATTR_EMBED, oldValue, embed);
	}

	/**
	 * Empty here; it runs after each user toggle of the check box, so overriding it lets other
	 * widgets react to the embed state.
	 */
	protected void updateControls() {
	}
}
