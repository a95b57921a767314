package de.obvara.swt.viewer.net;

import de.obvara.swt.viewer.common.Viewer;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses the host name verifier of a TLS connection. The standard choice (value
 * <code>null</code>) uses the platform's verifier, which requires the host name to match the
 * server certificate; a verifier set from elsewhere is offered under its class name.
 */
public class HostnameVerifierViewer extends Viewer<HostnameVerifier> {

	private List<HostnameVerifier> choices;

	private Combo combo;

	public HostnameVerifierViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		int index = combo.getSelectionIndex();
		// Index 0 (the standard entry) and -1 (nothing selected) both give null.
		basicSetValue(index <= 0 ? null : choices.get(index));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		HostnameVerifier value = basicGetValue();
		// Rebuilt each time, kept parallel to the combo items: item i stands for choices.get(i).
		choices.clear();
		choices.add(null);
		List<String> labels = new ArrayList<String>();
		labels.add(PACKAGE.Messages.getString("HostnameVerifierViewer.Default"));
		// The platform's default verifier is shown as the standard entry, so reading the model
		// back gives null for it.
		if (value != null && value != HttpsURLConnection.getDefaultHostnameVerifier()) {
			choices.add(value);
			labels.add(value.getClass().getName());
		}
		combo.setItems(labels.toArray(new String[labels.size()]));
		// indexOf(null) is 0; a value not listed gives -1, shown as the standard entry.
		combo.select(Math.max(0, choices.indexOf(value)));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages
				.getString("HostnameVerifierViewer.Label"));
		combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
				triggerValueChanged();
			}
		});
		return composite;
	}

	@Override
	public HostnameVerifier getValue() {
		updateModel();
		return super.getValue();
	}

	/**
	 * The members are made here, before the control is created (field initializers would run
	 * only after it).
	 */
	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		choices = new ArrayList<HostnameVerifier>();
	}

}
