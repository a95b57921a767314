package de.obvara.swt.control.list;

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
 * A list element showing a label in bold and a description below it.
 */
public class SimpleListElement extends AbstractListElement {

	private final Label description;

	private final Label label;

	public SimpleListElement(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		setLayout(layout);
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// The bold font is derived from the label's default font and is owned by this element.
		FontData fontData = label.getFont().getFontData()[0];
		final Font bold = new Font(getDisplay(), fontData.getName(), fontData.getHeight(),
				SWT.BOLD);
		label.setFont(bold);
		// SWT fonts are operating system resources that garbage collection does not free, so the
		// font is disposed with the element.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				bold.dispose();
			}
		});
		description = new Label(this, SWT.WRAP);
		description.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Called once both labels exist, so the list colors reach them as well.
		setSelected(false);
	}

	public String getDescription() {
		return description.getText();
	}

	public String getLabel() {
		return label.getText();
	}

	/**
	 * Show <code>labelText</code> and <code>descriptionText</code> (either may be
	 * <code>null</code>).
	 */
	public void setPresentation(String labelText, String descriptionText) {
		label.setText(labelText == null ? "" : labelText);
		// An empty or null description is excluded from the grid and hidden, so it leaves no blank
		// row; a hidden but included label would still take space.
		description.setText(descriptionText == null ? "" : descriptionText);
		((GridData) description.getLayoutData()).exclude = descriptionText == null
				|| descriptionText.length() == 0;
		description.setVisible(!((GridData) description.getLayoutData()).exclude);
		// Lays out again because the label sizes changed.
		layout(true);
	}

}
