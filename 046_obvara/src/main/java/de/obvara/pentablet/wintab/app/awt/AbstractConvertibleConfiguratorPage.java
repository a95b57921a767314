/*
 * Base for each wizard page: lays out children on a grid bag inside a 20-pixel empty margin and
 * tracks whether the page's input is complete, firing a "complete" property change that the wizard
 * listens to; subclasses push their result into the minder.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.pentablet.wintab.ConvertibleMinder;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class AbstractConvertibleConfiguratorPage extends JPanel {

	public static final String PROP_COMPLETE = "complete";

	protected static final int BORDER_WIDTH = 20;

	private boolean complete;

	public abstract void configureConvertibleMinder(ConvertibleMinder minder);

	public AbstractConvertibleConfiguratorPage() {
		super();
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
	}

	public boolean isComplete() {
		return complete;
	}

	protected void setComplete(boolean newValue) {
		boolean oldValue = this.complete;
		// No event fires when the value is unchanged, so repeated calls with the same value cost
		// nothing.
		if (oldValue == newValue) {
			return;
		}
		this.complete = newValue;
		firePropertyChange(PROP_COMPLETE, oldValue, newValue);
	}

}
