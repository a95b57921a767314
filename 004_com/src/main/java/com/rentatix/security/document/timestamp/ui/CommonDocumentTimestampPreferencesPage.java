/*
 * Lets the user pick a timestamp device from a drop-down and stores the chosen device's id under
 * ARG_TIMESTAMPSERVICENAME in the "args" node of this page's preferences. basicUpdateView maps the
 * stored id back to a device, and pageCommit writes the current choice back. pageVisible reloads
 * the device list but keeps the current choice. createIncludeTimestamp creates the selector, so it
 * must run before any of these methods. Subclasses supply the wizard's preferences support, which
 * is stored when the wizard preferences are first fetched and restored on commit.
 */
package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The basic preference page for the timestamp functionality within the
 * application.
 * 
 * 
 */
public abstract class CommonDocumentTimestampPreferencesPage extends
		CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Filled on the first call to getWizardPreferences and reused after that.
	 */
	private IPreferences wizardPreferences;

	public CommonDocumentTimestampPreferencesPage() {
		super();
	}

	/**
	 * @param title
	 */
	public CommonDocumentTimestampPreferencesPage(String title) {
		super(title);
	}

	/**
	 * Created in createIncludeTimestamp and read by basicUpdateView, pageCommit and pageVisible.
	 */
	private ObjectDropDownSelector<IDevice> cDevices;

	/**
	 * Cache for getDevices; pageVisible sets it back to null so that the list is read again.
	 */
	private List<IDevice> devices;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();

		// Reads the id that pageCommit stored and looks up the matching device object.
		IDevice timeStampDevice = TimestampTools
				.lookupDevice(getPreferences().node("args").get(IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME)); //$NON-NLS-1$ 
		// The list of choices is set before the selection, so the stored device can be among the
		// values.
		cDevices.setValues(getDevices());
		cDevices.setValue(timeStampDevice);
	}

	protected Control createIncludeTimestamp(Composite parent) {

		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns: the label and the selector share the first row, and an empty label fills
		// the first cell of the next row so the hint sits under the selector.
		final GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		c.setLayout(layout);

		Label label = new Label(c, SWT.NONE);
		label.setText(Msg.getString(
				"CommonDocumentTimestampPreferencesPage.IncludeTimestamp", //$NON-NLS-1$
				new Object[] {}));

		cDevices = new ObjectDropDownSelector<IDevice>(c);
		// A null choice is allowed; pageCommit stores it as a null service name.
		cDevices.setNullable(true);
		GridLayoutTools.applyHorizontalFill(cDevices.getControl());

		label = new Label(c, SWT.NONE);

		label = GridLayoutTools.createWrappingLabel(c, SWT.NONE);
		label.setText(Msg.getString(
				"CommonDocumentTimestampPreferencesPage.IncludeTimestampHint", //$NON-NLS-1$
				new Object[] {}));

		return c;
	}

	protected IPreferences createWizardPreferences() {
		return getWizardPreferencesSupport().getPreferences();
	}

	protected List<IDevice> getDevices() {
		if (devices == null) {
			devices = TimestampTools.getDevices();
		}
		return devices;
	}

	protected IPreferences getWizardPreferences() {
		if (wizardPreferences == null) {

			// The syncher stores the preferences before the wizard preferences are created, and
			// pageCommit later calls preferencesRestore on the same support.
			if (getWizardPreferencesSupport() instanceof IPreferencesSyncher) {
				((IPreferencesSyncher) getWizardPreferencesSupport())
						.preferencesStore();
			}

			wizardPreferences = createWizardPreferences();
		}
		return wizardPreferences;
	}

	protected abstract IPreferencesSupport getWizardPreferencesSupport();

	@Override
	protected boolean pageCommit() {

		IDevice value = cDevices.getValue();

		// With a device chosen, its id is stored and the modifier is cleared. With none, a null
		// value is stored and the modifier is set to the string "null".
		if (value != null) {
			getPreferences().node("args").put( //$NON-NLS-1$
					IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME,
					value.getId());
			getPreferences().node("args").setModifierString( //$NON-NLS-1$
					IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME, null);
		} else {
			getPreferences().node("args").put( //$NON-NLS-1$
					IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME, (String) null);
			getPreferences().node("args").setModifierString( //$NON-NLS-1$
					IDocumentTimestampCreator.ARG_TIMESTAMPSERVICENAME, "null"); //$NON-NLS-1$
		}

		// restore from sync, if necessary
		if (getWizardPreferencesSupport() instanceof IPreferencesSyncher) {
			((IPreferencesSyncher) getWizardPreferencesSupport())
					.preferencesRestore();
		}

		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		
		// Clearing the cache makes getDevices fetch the list again. The previous choice is read
		// first and set again after the values are replaced.
		devices = null;
		IDevice previousDevice = cDevices.getValue();
		cDevices.setValues(getDevices());
		cDevices.setValue(previousDevice);
	}
}
