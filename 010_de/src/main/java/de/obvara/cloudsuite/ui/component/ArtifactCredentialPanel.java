/*
 * Builds a transparent panel that shows one credential in a single-column GridBagLayout. Row 0
 * holds the capitalized credential label in bold 15pt, row 1 an optional retries-left line and row
 * 2 the label of the credential's device. The constructor stores the credential and lays
 * everything out once, so the panel shows the credential as it was read at construction.
 */
package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.ICredential;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.string.StringTools;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Portable implementation to show a credential
 * 
 */
@SuppressWarnings("serial")
class ArtifactCredentialPanel extends AbstractDeviceArtifactPanel {
	private static IMessageBundle Msg = PACKAGE.Messages;

	private final ICredential credential;

	public ArtifactCredentialPanel(ICredential credential) {
		super();
		this.credential = credential;
		createAppearance();
	}

	private void createAppearance() {
		setLayout(new GridBagLayout());
		setOpaque(false);
		createTitle();
		createRetriesCount();
		createDevice();
	}

	private void createDevice() {
		JLabel attributeValue = new JLabel(getDeviceLabel());
		attributeValue.setFont(getBaseFont().deriveFont(11.0f).deriveFont(Font.PLAIN));
		GridBagConstraints data = new GridBagConstraints();
		data.gridx = 0;
		data.gridy = 2;
		data.weightx = 1.0f;
		// Only the last row gets vertical weight, so extra height collects below the device label
		// and the rows above stay packed at the top.
		data.weighty = 1.0f;
		data.anchor = GridBagConstraints.FIRST_LINE_START;
		data.insets = new Insets(10, 0, 0, 0);
		add(attributeValue, data);
	}

	protected void createRetriesCount() {
		// A retries value of -1 suppresses this row, while any other value, 0 included, is
		// formatted through the message bundle. When the row is skipped, row 1 stays empty and the
		// device label follows the title directly.
		if (credential.getRetries() != -1) {
			JLabel info = new JLabel(Msg.getString("ArtifactCredentialPanel.RetriesLeftLabel",
					Integer.valueOf(credential.getRetries())));
			info.setFont(getBaseFont().deriveFont(11.0f).deriveFont(Font.PLAIN));
			GridBagConstraints layout = new GridBagConstraints();
			layout.gridx = 0;
			layout.gridy = 1;
			layout.weightx = 1.0f;
			layout.weighty = 1.0f;
			layout.anchor = GridBagConstraints.FIRST_LINE_START;
			layout.insets = new Insets(10, 0, 0, 0);
			add(info, layout);
		}
	}

	private void createTitle() {
		JLabel title = new JLabel(StringTools.capitalize(credential.getLabel()));
		title.setFont(getBaseFont().deriveFont(15.0f).deriveFont(Font.BOLD));
		title.setOpaque(false);
		GridBagConstraints layout = new GridBagConstraints();
		layout.gridx = 0;
		layout.gridy = 0;
		layout.weightx = 0.0f;
		layout.weighty = 0.0f;
		layout.anchor = GridBagConstraints.FIRST_LINE_START;
		layout.insets = new Insets(10, 2, 0, 15);
		add(title, layout);
	}

	/**
	 * Uses the device's own presentation label when the device supports it and falls back to
	 * toString otherwise. Both branches dereference the device, so the credential must have one.
	 */
	private String getDeviceLabel() {
		if (credential.getDevice() instanceof IPresentationSupport) {
			return ((IPresentationSupport) credential.getDevice()).getLabel();
		}
		return credential.getDevice().toString();
	}
}
