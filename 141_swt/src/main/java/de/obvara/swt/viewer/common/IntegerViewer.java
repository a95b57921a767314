package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows and edits a whole number in a text field that accepts digits (and a leading minus) only.
 * An empty field is the value <code>null</code>.
 */
public class IntegerViewer extends Viewer<Number> {

	private Text text;

	public IntegerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		String input = text.getText().trim();
		// A lone minus, as left while typing a negative number, counts as empty.
		if (input.length() == 0 || "-".equals(input)) {
			basicSetValue(null);
			return;
		}
		long value = Long.parseLong(input);
		// The value is an Integer when it fits, else a Long: 3000000000 is kept as a Long.
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			basicSetValue(Integer.valueOf((int) value));
		} else {
			basicSetValue(Long.valueOf(value));
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		Number value = basicGetValue();
		text.setText(value == null ? "" : String.valueOf(value.longValue()));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		text = new Text(parent, style | SWT.SINGLE | SWT.RIGHT);
		text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				String current = text.getText();
				String result = current.substring(0, e.start) + e.text
						+ current.substring(e.end);
				// The text as it would read after the edit must be an optional minus and at most
				// 18 digits. This keeps Long.parseLong from overflowing: 999999999999999999 is
				// below Long.MAX_VALUE.
				e.doit = result.matches("-?[0-9]{0,18}");
			}
		});
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Only changes made outside a view update are reported as the user's.
				if (!isUpdating()) {
					updateModel();
					triggerValueChanged();
				}
			}
		});
		return text;
	}

	@Override
	public Number getValue() {
		// Reads the field first, so the value follows the text even before a modify event.
		updateModel();
		return super.getValue();
	}

}
