package de.obvara.swt.viewer.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows and edits a string in a text field (multi line with {@link SWT#MULTI}).
 */
public class TextViewer extends Viewer<String> {

	private Text text;

	public TextViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected TextViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		basicSetValue(text.getText());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		String value = basicGetValue();
		text.setText(value == null ? "" : value);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		int textStyle = style;
		if ((style & SWT.MULTI) != 0) {
			// Multi line gets a scroll bar and wrapping; otherwise the field is forced to single
			// line.
			textStyle |= SWT.V_SCROLL | SWT.WRAP;
		} else {
			textStyle |= SWT.SINGLE;
		}
		text = new Text(parent, textStyle);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Text set by updateView is not reported as a user change.
				if (!isUpdating()) {
					updateModel();
					triggerValueChanged();
				}
			}
		});
		return text;
	}

	/**
	 * @return the text field
	 */
	public Text getText() {
		return text;
	}

	@Override
	public String getValue() {
		// The field is read first, so the value includes what was typed.
		updateModel();
		return super.getValue();
	}

}
