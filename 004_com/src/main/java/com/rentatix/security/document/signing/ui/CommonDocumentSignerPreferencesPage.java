/*
 * Preference page section for document signing that edits the revocation info depth, the
 * revocation info type and a timestamp device, all stored under the "args" node of the page
 * preferences. Subclasses build the controls by calling createIncludeOCSP and
 * createIncludeTimestamp, and they supply the wizard preferences support; controls that are not
 * built stay null and are skipped. basicUpdateView loads the stored values into the controls, and
 * pageCommit writes them back and then calls preferencesRestore on the support when it is a
 * syncher.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class CommonDocumentSignerPreferencesPage extends
		CommonPreferencesPage {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private EnumViewer<RevocationInfoDepth> cIncludeRevocationInfo;

	private EnumViewer<RevocationInfoType> cRevocationInfoType;

	private IPreferences wizardPreferences;

	private ObjectDropDownSelector<IDevice> cDevices;

	/**
	 * Cached timestamp devices, loaded lazily by getDevices and cleared by pageVisible to force a
	 * fresh lookup.
	 */
	private List<IDevice> devices;

	public CommonDocumentSignerPreferencesPage() {
		super();
	}

	public CommonDocumentSignerPreferencesPage(String prefix) {
		super(prefix);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (cIncludeRevocationInfo != null) {
			cIncludeRevocationInfo.setValue(PreferencesTools.getEnumItem(
					getPreferences().node("args"), RevocationInfoDepth.META,
					"includeRevocationInfo"));
		}
		if (cRevocationInfoType != null) {
			cRevocationInfoType.setValue(PreferencesTools.getEnumItem(
					getPreferences().node("args"), RevocationInfoType.META,
					"revocationInfoType"));
		}
		// The choices are set before the selection so that the stored device is among them.
		if (cDevices != null) {
			IDevice timestampDevice = TimestampTools
					.lookupDevice(getPreferences().node("args").get(
							"timestampServiceName"));
			cDevices.setValues(getDevices());
			cDevices.setValue(timestampDevice);
		}
	}

	protected Control createIncludeOCSP(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridLayout contentLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(contentLayout, false);

		contents.setLayout(contentLayout);

		{
			Label label = new Label(contents, SWT.NONE);
			label.setText(Msg.getString(
					"CommonDocumentSignerPreferencesPage.IncludeRevocationInfo",
					new Object[0]));
			cIncludeRevocationInfo = new EnumViewer<RevocationInfoDepth>(
					contents);
			cIncludeRevocationInfo.setEnumMeta(RevocationInfoDepth.META);
			GridLayoutTools.applyHorizontalFill(cIncludeRevocationInfo
					.getControl());
			// Changing the depth re-evaluates whether the type viewer is enabled.
			cIncludeRevocationInfo
					.addValueChangedListener(new IValueChangedListener() {

						@Override
						public void valueChanged(ValueChangedEvent event) {
							updateRevocationInfoType();
						}
					});
		}
		{
			Label label = new Label(contents, SWT.NONE);
			label.setText(Msg
					.getString(
							"CommonDocumentSignerPreferencesPage.RevocationInfoType",
							new Object[0]));
			cRevocationInfoType = new EnumViewer<RevocationInfoType>(contents);
			cRevocationInfoType.setEnumMeta(RevocationInfoType.META);
			GridLayoutTools.applyHorizontalFill(cRevocationInfoType
					.getControl());
			// Applies the initial enabled state once both viewers exist, since
			// updateRevocationInfoType reads both.
			updateRevocationInfoType();
		}
		return contents;
	}

	protected Control createIncludeTimestamp(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layoutContainer = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layoutContainer, false);
		contents.setLayout(layoutContainer);
		{
			Label label = new Label(contents, SWT.NONE);
			label.setText(Msg.getString("CommonDocumentSignerPreferencesPage.IncludeTimestamp", new Object[0]));
			cDevices = new ObjectDropDownSelector<IDevice>(contents);
			// Nullable so the user can choose no timestamp device, which pageCommit stores as a
			// null service name.
			cDevices.setNullable(true);
			GridLayoutTools.applyHorizontalFill(cDevices.getControl());
		}
		{
			// The first, empty label fills the left column of the two-column grid so that the
			// wrapping hint lands in the right column under the selector; reassigning the variable
			// does not remove that first label.
			Label spacer = new Label(contents, SWT.NONE);
			spacer = GridLayoutTools.createWrappingLabel(contents, SWT.NONE);
			spacer.setText(Msg.getString("CommonDocumentSignerPreferencesPage.IncludeTimestampHint", new Object[0]));
		}
		return contents;
	}

	protected IPreferences createWizardPreferences() {
		return getWizardPreferencesSupport().getPreferences();
	}

	protected List<IDevice> getDevices() {
		// Looked up once and cached until pageVisible clears it.
		if (devices == null) {
			devices = TimestampTools.getDevices();
		}
		return devices;
	}

	protected IPreferences getWizardPreferences() {
		// Created once; before that, a syncher support is asked to store its preferences, and
		// pageCommit later restores them.
		if (wizardPreferences == null) {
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
		if (cIncludeRevocationInfo != null) {
			getPreferences()
					.node("args")
					.put("includeRevocationInfo",
							cIncludeRevocationInfo.getValue().getId());
		}
		if (cRevocationInfoType != null) {
			getPreferences()
					.node("args")
					.put("revocationInfoType",
							cRevocationInfoType.getValue().getId());
		}
		if (cDevices != null) {
			IDevice device = cDevices.getValue();
			// No device is stored as a null service name plus a "null" modifier string, while
			// choosing a device stores its id and clears the modifier.
			if (device == null) {
				getPreferences().node("args").put("timestampServiceName",
						(String) null);
				getPreferences().node("args").setModifierString(
						"timestampServiceName", "null");
			} else {
				getPreferences().node("args").put("timestampServiceName",
						device.getId());
				getPreferences().node("args").setModifierString(
						"timestampServiceName", null);
			}
		}
		// Pairs with the preferencesStore call in getWizardPreferences.
		if (getWizardPreferencesSupport() instanceof IPreferencesSyncher) {
			((IPreferencesSyncher) getWizardPreferencesSupport())
					.preferencesRestore();
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		if (cDevices != null) {
			// Clearing the cache reloads the device list each time the page is shown, and the
			// previous selection is put back after the new choices are set.
			devices = null;
			IDevice lastCommitted = cDevices.getValue();
			cDevices.setValues(getDevices());
			cDevices.setValue(lastCommitted);
		}

	}

	protected void updateRevocationInfoType() {
		// The type viewer is disabled while the depth is NONE and enabled for any other depth.
		if (RevocationInfoDepth.NONE == cIncludeRevocationInfo.getValue()) {
			cRevocationInfoType.setEnabled(false);
		} else {
			cRevocationInfoType.setEnabled(true);
		}
	}
}
