package de.obvara.tools.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Helpers for composites laid out by a {@link GridLayout}.
 */
public class GridLayoutTools {

	/**
	 * Lets <code>control</code> fill its grid cell horizontally and take the free width.
	 */
	public static void applyHorizontalFill(Control control) {
		// Grabs only horizontal space; vertically the control keeps its size and is centered.
		control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Sets a grid layout of <code>columns</code> columns (of equal width if
	 * <code>equalWidth</code>) without margins on <code>composite</code>.
	 */
	public static GridLayout applyLayout(Composite composite, int columns, boolean equalWidth) {
		GridLayout layout = new GridLayout(columns, equalWidth);
		// Passing false sets the margins to 0; only the spacing is applied.
		configureLayout(layout, false);
		composite.setLayout(layout);
		return layout;
	}

	/**
	 * Sets the standard spacing on <code>layout</code>, and the standard margins if
	 * <code>hasMargins</code> (else none).
	 */
	public static void configureLayout(GridLayout layout, boolean hasMargins) {
		SWTTools.configureLayout(layout, hasMargins);
	}

	/**
	 * A label in <code>parent</code> (a grid) whose text wraps at the width of its cell.
	 */
	public static Label createWrappingLabel(Composite parent, int style) {
		Label label = new Label(parent, style | SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A wrapping label needs a width hint: without it, it asks for the width of its whole text
		// on one line and does not wrap.
		data.widthHint = LayoutConstants.getWrappingLabelWidth();
		label.setLayoutData(data);
		return label;
	}

	private GridLayoutTools() {
	}
}
