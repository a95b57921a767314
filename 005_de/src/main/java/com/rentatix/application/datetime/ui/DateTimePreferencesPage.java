/*
 * Offers a preferences page for choosing local or network time and editing the NTP server list,
 * timeout, delay and key file. createControl builds two radio buttons and an indented settings
 * group, then initializeValues fills them from the preferences of the StageDateEnvironment
 * returned by get(). Selecting either radio button calls update, which enables the network fields
 * only for network time. pageCommit writes every widget value back under the same keys that
 * StageDateEnvironment reads, then defers to the superclass.
 */
package com.rentatix.application.datetime.ui;

import com.rentatix.application.datetime.StageDateEnvironment;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DateTimePreferencesPage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The radio pair has one button selected by initializeValues, and only cUseNetTime decides
	 * which source is stored.
	 */
	private Button cUseNetTime;
	private Button cUseLocalTime;
	private TextViewer cServer;
	private IntegerViewer cTimeout;
	private IntegerViewer cDelay;

	private Composite composite;
	private TextViewer cKeyFile;

	public DateTimePreferencesPage() {
		super(Msg.getString("DateTimePreferencePage.TitlePage")); //$NON-NLS-1$
	}

	/**
	 * A form layout stacks the local radio at the top, the net radio 10 pixels below it, and then
	 * a group indented 17 pixels and stretched to the right edge. Inside the group, a two-column
	 * grid pairs each label with its field.
	 */
	public void createControl(Composite parent) {
		composite = createControlScrolledPanel(parent, 2);

		FormLayout layout = new FormLayout();
		composite.setLayout(layout);

		cUseLocalTime = new Button(composite, SWT.RADIO);
		cUseLocalTime.setText(Msg.getString("DateTimePreferencePage.LabelUseLocalTime")); //$NON-NLS-1$
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		cUseLocalTime.setLayoutData(fd);
		// Both radio listeners call update, so the field states follow the selection in either
		// direction.
		cUseLocalTime.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});

		cUseNetTime = new Button(composite, SWT.RADIO);
		cUseNetTime.setText(Msg.getString("DateTimePreferencePage.LabelUseNetTime")); //$NON-NLS-1$
		fd = new FormData();
		fd.top = new FormAttachment(cUseLocalTime, 10);
		fd.left = new FormAttachment(0, 0);
		cUseNetTime.setLayoutData(fd);
		cUseNetTime.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});

		// indented group holding the net time settings
		Composite g = new Composite(composite, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(cUseNetTime, 10);
		fd.left = new FormAttachment(0, 17);
		fd.right = new FormAttachment(100, 0);
		g.setLayoutData(fd);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		g.setLayout(gridLayout);

		Label l = new Label(g, SWT.WRAP);
		l.setText(Msg.getString("DateTimePreferencePage.LabelServer")); //$NON-NLS-1$

		cServer = new TextViewer(g, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		cServer.getControl().setLayoutData(gd);
		cServer.getText().setToolTipText(Msg.getString("DateTimePreferencePage.TipServer")); //$NON-NLS-1$

		// This empty label fills the first grid column, so the server info text lines up under the
		// server field in the second column.
		l = new Label(g, SWT.WRAP);
		l.setText(""); //$NON-NLS-1$

		l = new Label(g, SWT.WRAP);
		l.setText(Msg.getString("DateTimePreferencePage.LabelServerInfo")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		// Together with horizontal grabbing, the width hint lets the wrapping info label take the
		// column width instead of widening the page to its full text length.
		gd.widthHint = 100;
		l.setLayoutData(gd);

		l = new Label(g, SWT.WRAP);
		l.setText(Msg.getString("DateTimePreferencePage.LabelTimeout")); //$NON-NLS-1$

		cTimeout = new IntegerViewer(g, SWT.BORDER);
		gd = new GridData(SWT.LEFT, SWT.NONE, false, false);
		gd.widthHint = 100;
		cTimeout.getControl().setLayoutData(gd);

		l = new Label(g, SWT.WRAP);
		l.setText(Msg.getString("DateTimePreferencePage.LabelDelay")); //$NON-NLS-1$

		cDelay = new IntegerViewer(g, SWT.BORDER);
		gd = new GridData(SWT.LEFT, SWT.NONE, false, false);
		gd.widthHint = 100;
		cDelay.getControl().setLayoutData(gd);

		l = new Label(g, SWT.WRAP);
		l.setText(Msg.getString("DateTimePreferencePage.LabelKeyFile")); //$NON-NLS-1$

		cKeyFile = new TextViewer(g, SWT.BORDER);
		gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		cKeyFile.getControl().setLayoutData(gd);

		initializeValues();
	}

	/**
	 * Preferences come from the most recently constructed StageDateEnvironment, so the page
	 * depends on one having been created first.
	 */
	protected IPreferencesSupport getPreferencesSupport() {
		return StageDateEnvironment.get();
	}

	/**
	 * Any stored source other than "net", including a missing one, selects the local radio,
	 * matching the fallback in preferencesRestore.
	 */
	protected void initializeValues() {
		IPreferences preferences = getPreferences();
		String timeSource = preferences.get(StageDateEnvironment.PREF_TIMESOURCE);
		if (StageDateEnvironment.TIMESOURCE_NET.equals(timeSource)) {
			cUseNetTime.setSelection(true);
		} else {
			cUseLocalTime.setSelection(true);
		}
		cServer.setValue(preferences.get(StageDateEnvironment.PREF_TIMESOURCE_NET_SERVER));
		cTimeout.setValue(preferences.getInt(StageDateEnvironment.PREF_TIMESOURCE_NET_TIMEOUT));
		cDelay.setValue(preferences.getLong(StageDateEnvironment.PREF_TIMESOURCE_NET_DELAY));
		cKeyFile.setValue(preferences.get(StageDateEnvironment.PREF_TIMESOURCE_NET_KEYFILE));
		update();
	}

	@Override
	protected boolean pageCommit() {
		IPreferences preferences = getPreferences();
		if (cUseNetTime.getSelection()) {
			preferences.put(StageDateEnvironment.PREF_TIMESOURCE,
					StageDateEnvironment.TIMESOURCE_NET);
		} else {
			preferences.put(StageDateEnvironment.PREF_TIMESOURCE,
					StageDateEnvironment.TIMESOURCE_LOCAL);
		}
		preferences.put(StageDateEnvironment.PREF_TIMESOURCE_NET_SERVER,
				(String) cServer.getValue());
		preferences.put(StageDateEnvironment.PREF_TIMESOURCE_NET_TIMEOUT,
				cTimeout.intValue());
		preferences.put(StageDateEnvironment.PREF_TIMESOURCE_NET_DELAY,
				cDelay.longValue());
		preferences.put(StageDateEnvironment.PREF_TIMESOURCE_NET_KEYFILE, (String) cKeyFile.getValue());
		return super.pageCommit();
	}

	/**
	 * Reads only cUseNetTime, so the fields are enabled exactly when network time is selected and
	 * disabled otherwise.
	 */
	protected void update() {
		boolean netTimeEnabled = cUseNetTime.getSelection();
		cServer.getControl().setEnabled(netTimeEnabled);
		cTimeout.getControl().setEnabled(netTimeEnabled);
		cDelay.getControl().setEnabled(netTimeEnabled);
	}

}
