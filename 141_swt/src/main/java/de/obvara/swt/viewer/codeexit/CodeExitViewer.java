package de.obvara.swt.viewer.codeexit;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.codeexit.CodeExit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a {@link CodeExit}: its handler type (fixed when a static type is given), its name and,
 * with advanced settings, its source. Code exits created here belong to the code exit owner.
 */
public class CodeExitViewer extends Viewer<CodeExit> {

	/**
	 * The handler types offered when the type is not fixed.
	 */
	private static final String[] TYPES = new String[] { "Java", "JavaScript", "Script" };

	private Text name;

	private Object owner;

	private boolean showAdvanced;

	private Text source;

	/**
	 * Set in initMemberVariables before createControl, which decides by it whether the type combo
	 * exists.
	 */
	private String staticType;

	private Combo type;

	public CodeExitViewer(Composite parent, int style, String staticType, boolean showAdvanced) {
		// Order must match initMemberVariables: args[0] static type, args[1] advanced flag.
		super(parent, style, staticType, Boolean.valueOf(showAdvanced));
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		String nameText = name.getText().trim();
		String sourceText = source == null ? null : source.getText();
		CodeExit codeExit = basicGetValue();
		if (codeExit == null) {
			// No code exit is made while name and source are empty, so an untouched viewer keeps
			// null.
			if (nameText.length() == 0 && (sourceText == null || sourceText.trim().length() == 0)) {
				return;
			}
			// A new code exit belongs to the owner set at this moment.
			codeExit = new CodeExit(owner);
			basicSetValue(codeExit);
		}
		// With a static type the combo does not exist and the static type wins.
		codeExit.setType(staticType != null ? staticType : type.getText());
		codeExit.setName(nameText);
		// Without the source field the existing source is kept unchanged.
		if (sourceText != null) {
			codeExit.setSource(sourceText);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		CodeExit codeExit = basicGetValue();
		// Shown type: the value's type, else the static type, else the first offered type.
		String typeText = codeExit == null || codeExit.getType() == null ? (staticType == null ? TYPES[0]
				: staticType)
				: codeExit.getType();
		if (type != null) {
			type.setText(typeText);
		}
		name.setText(codeExit == null || codeExit.getName() == null ? "" : codeExit.getName());
		if (source != null) {
			source.setText(codeExit == null || codeExit.getSource() == null ? "" : codeExit
					.getSource());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(2, false));
		ModifyListener listener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Skip changes made by basicUpdateView itself, which would otherwise write back
				// and fire events.
				if (!isUpdating()) {
					updateModel();
					triggerValueChanged();
				}
			}
		};
		if (staticType == null) {
			new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString("CodeExitViewer.Type"));
			type = new Combo(composite, SWT.DROP_DOWN);
			type.setItems(TYPES);
			type.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			type.addModifyListener(listener);
		}
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString("CodeExitViewer.Name"));
		name = new Text(composite, SWT.BORDER | SWT.SINGLE);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		name.addModifyListener(listener);
		if (showAdvanced) {
			Label label = new Label(composite, SWT.NONE);
			label.setText(PACKAGE.Messages.getString("CodeExitViewer.Source"));
			label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			source = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.heightHint = 120;
			source.setLayoutData(data);
			source.addModifyListener(listener);
		}
		return composite;
	}

	public Object getCodeExitOwner() {
		return owner;
	}

	@Override
	public CodeExit getValue() {
		// Reads the fields first, so a code exit made by typing is returned.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// Missing args mean no static type and no advanced settings.
		staticType = args.length > 0 ? (String) args[0] : null;
		showAdvanced = args.length > 1 && Boolean.TRUE.equals(args[1]);
	}

	/**
	 * The object the code exit belongs to (set on the value, and on code exits created later).
	 */
	public void setCodeExitOwner(Object owner) {
		this.owner = owner;
		CodeExit codeExit = basicGetValue();
		if (codeExit != null) {
			// An existing value is moved to the new owner as well.
			codeExit.setOwner(owner);
		}
	}

}
