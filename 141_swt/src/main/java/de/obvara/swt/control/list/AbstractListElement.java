package de.obvara.swt.control.list;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the controls showing one list element; a selected element is drawn in the selection
 * colors.
 */
public abstract class AbstractListElement extends Composite {

	private boolean selected;

	public AbstractListElement(Composite parent, int style) {
		super(parent, style);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Show the element as selected or not.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		// System colors belong to the display and are not disposed here.
		Color background = getDisplay().getSystemColor(
				selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND);
		Color foreground = getDisplay().getSystemColor(
				selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND);
		// Applied to every descendant, so labels inside the element show the selection colors too.
		applyColors(this, background, foreground);
	}

	private static void applyColors(Control control, Color background, Color foreground) {
		control.setBackground(background);
		control.setForeground(foreground);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyColors(child, background, foreground);
			}
		}
	}

}
