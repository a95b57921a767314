package de.obvara.swt.viewer.template;

import de.obvara.swt.viewer.common.TextVariableDecorator;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.template.model.TaggedStringPaletteContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a text template: a text field with a button inserting the variables of the variable set
 * (such as <code>${subjectLabel}</code>). Line breaks can be refused.
 */
public class TemplateViewer extends Viewer<String> {

	/**
	 * Assigned after the base constructor; createControl only reads it inside the listener, later.
	 */
	private boolean allowNewline = true;

	private TextVariableDecorator decorator;

	private Text text;

	public TemplateViewer(Composite parent, int style) {
		super(parent, style);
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
		decorator = new TextVariableDecorator(parent, style);
		text = new Text(decorator.getContainer(), SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (!allowNewline && e.text != null) {
					// Refused line breaks become spaces; "\r\n" is replaced first so it gives one
					// space, e.g. "a\r\nb" gives "a b".
					e.text = e.text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
				}
			}
		});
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
		// The decorator is the viewer's control, so enabling and disabling apply to field and
		// button together.
		return decorator;
	}

	public String getStringValue() {
		return getValue();
	}

	@Override
	public String getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isAllowNewline() {
		return allowNewline;
	}

	public void setAllowNewline(boolean allowNewline) {
		// Affects only text entered afterwards; text already in the field keeps its breaks.
		this.allowNewline = allowNewline;
	}

	public void setStringValue(String value) {
		setValue(value);
	}

	/**
	 * The variables offered for insertion.
	 */
	public void setVariableSet(TaggedStringPaletteContainer variables) {
		decorator.setTextVariableRoot(variables);
	}

}
