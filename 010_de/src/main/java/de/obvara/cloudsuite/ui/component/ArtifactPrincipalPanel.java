/*
 * Shows an X.509 principal as a transparent panel with three stacked rows: a title with a subject
 * caption and the subject label, a grid of attribute label/value pairs, and the device label. An
 * inner builder fills the attribute grid by keeping its own row and column cursor, placing pairs
 * left to right and wrapping when a row is full. It adds into the attributePanel field, so that
 * panel must exist before the builder is used. The principal's attribute map comes first, in the
 * map's iteration order, then the optional monetary limit, the certificate usage, and finally
 * signature algorithm and key size.
 */
package de.obvara.cloudsuite.ui.component;

import de.obvara.security.device.IX509Principal;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Portable implementation to show a principal
 * 
 */
@SuppressWarnings("serial")
class ArtifactPrincipalPanel extends AbstractDeviceArtifactPanel {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Lays out label/value pairs at two grid cells per logical column and keeps the cursor between
	 * calls. columns is the number of logical columns in a full row.
	 */
	private class AttributePanelBuilder {
		private int columns;
		private int currentRow;
		private int currentColumn;

		public AttributePanelBuilder(int columns) {
			super();
			this.columns = columns;
		}

		public void createAttribute(String attribute, String value, int span) {
			JTextArea attributeLabel = new JTextArea(attribute);
			attributeLabel.setEditable(false);
			attributeLabel.setOpaque(false);
			attributeLabel.setFont(getBaseFont().deriveFont(10.0f).deriveFont(Font.PLAIN));
			GridBagConstraints attributeLayout = new GridBagConstraints();
			attributeLayout.gridx = currentColumn;
			attributeLayout.gridy = currentRow;
			// A new GridBagConstraints has gridwidth 1, so every label takes exactly one cell.
			currentColumn += attributeLayout.gridwidth;
			attributeLayout.anchor = GridBagConstraints.FIRST_LINE_START;
			attributeLayout.insets = new Insets(5, 0, 0, 6);
			attributePanel.add(attributeLabel, attributeLayout);

			JTextArea attributeValueLabel = new JTextArea(value);
			attributeValueLabel.setEditable(false);
			attributeValueLabel.setOpaque(false);
			attributeValueLabel.setFont(getBaseFont().deriveFont(10.0f).deriveFont(Font.BOLD));
			GridBagConstraints attributeValueLayout = new GridBagConstraints();
			attributeValueLayout.gridx = currentColumn;
			attributeValueLayout.gridy = currentRow;
			// A value spans span*2-1 cells, so together with its one-cell label a pair covers span
			// logical columns: span 2 gives a value width of 3 and span 1 a width of 1.
			attributeValueLayout.gridwidth = span * 2 - 1;
			currentColumn += attributeValueLayout.gridwidth;
			// Only the value that closes a row gets horizontal weight, so it takes up the extra
			// width. With columns 2 a row closes at cell 4: a span-2 pair reaches 0+1+3 = 4 in one
			// call, while two span-1 pairs reach 2 and then 4.
			if (currentColumn >= columns * 2) {
				attributeValueLayout.weightx = 1.0f;
			}
			attributeValueLayout.anchor = GridBagConstraints.FIRST_LINE_START;
			attributeValueLayout.insets = new Insets(5, 0, 0, 6);
			attributePanel.add(attributeValueLabel, attributeValueLayout);

			// Wrapping is checked only after the pair is placed, so a span-2 pair that starts at
			// cell 2 runs to cell 6 before the cursor returns to column 0 on the next row.
			if (currentColumn >= columns * 2) {
				currentColumn = 0;
				currentRow++;
			}
		}
	}

	private final IX509Principal x509Principal;
	private JPanel attributePanel;

	public ArtifactPrincipalPanel(IX509Principal x509Principal) {
		super();
		this.x509Principal = x509Principal;
		createAppearance();
	}

	private void createAppearance() {
		setLayout(new GridBagLayout());
		setOpaque(false);
		createTitle();
		attributePanel = new JPanel();
		attributePanel.setLayout(new GridBagLayout());
		attributePanel.setOpaque(false);
		GridBagConstraints rightcol = new GridBagConstraints();
		rightcol.gridx = 0;
		rightcol.gridy = 1;
		rightcol.weightx = 1.0f;
		rightcol.weighty = 0.0f;
		rightcol.anchor = GridBagConstraints.FIRST_LINE_START;
		rightcol.insets = new Insets(5, 6, 0, 0);
		add(attributePanel, rightcol);
		AttributePanelBuilder builder = new AttributePanelBuilder(2);
		// Each map entry uses span 2 and so fills a whole row.
		for (Map.Entry<String, String> entry : x509Principal.getAttributeLabels().entrySet()) {
			builder.createAttribute(entry.getKey(), entry.getValue(), 2);
		}
		// The monetary limit row appears only when a limit is present.
		if (x509Principal.getMonetaryLimit() != null) {
			builder.createAttribute(Msg.getString("ArtifactPrincipalPanel.MonetaryLimit"), x509Principal
					.getMonetaryLimit(), 2);
		}
		builder.createAttribute(Msg.getString("ArtifactPrincipalPanel.CertificateUsage"), x509Principal
				.getCertificateUsageLabel(), 2);
		// These two span-1 pairs share one row, because the span-2 rows before them always leave
		// the cursor at column 0.
		builder.createAttribute(Msg.getString("ArtifactPrincipalPanel.SignatureAlgorithm"), x509Principal
				.getX509PublicKeyCertificate().getSigAlgName(), 1);
		builder.createAttribute(Msg.getString("ArtifactPrincipalPanel.KeySize"), String.valueOf(x509Principal
				.getX509PublicKeyCertificate().getKeyBitSize()), 1);
		// Row 2 carries the device label, placed after the attribute grid in row 1.
		createDevice();
	}

	private void createDevice() {
		JLabel attributeValue = new JLabel(getDeviceLabel());
		attributeValue.setFont(getBaseFont().deriveFont(11.0f).deriveFont(Font.PLAIN));
		GridBagConstraints attributeValueLayout = new GridBagConstraints();
		attributeValueLayout.gridx = 0;
		attributeValueLayout.gridy = 2;
		attributeValueLayout.weightx = 1.0f;
		attributeValueLayout.weighty = 1.0f;
		attributeValueLayout.anchor = GridBagConstraints.FIRST_LINE_START;
		attributeValueLayout.insets = new Insets(10, 0, 0, 0);
		add(attributeValue, attributeValueLayout);
	}

	private void createTitle() {
		JPanel titlePanel = new JPanel();
		titlePanel.setOpaque(false);
		titlePanel.setLayout(new GridBagLayout());

		JLabel subjectNameLabel = new JLabel(Msg.getString("ArtifactPrincipalPanel.Subject"));
		subjectNameLabel.setFont(getBaseFont().deriveFont(15.0f).deriveFont(Font.PLAIN));
		subjectNameLabel.setOpaque(false);
		GridBagConstraints subjectNameLayout = new GridBagConstraints();
		subjectNameLayout.gridx = 0;
		subjectNameLayout.gridy = 0;
		subjectNameLayout.weightx = 0.0f;
		subjectNameLayout.weighty = 0.0f;
		subjectNameLayout.anchor = GridBagConstraints.LINE_START;
		subjectNameLayout.insets = new Insets(0, 0, 0, 15);
		titlePanel.add(subjectNameLabel, subjectNameLayout);
		// The subject sits in the second cell and takes all horizontal weight, so the caption
		// keeps its natural width.
		JTextArea label = new JTextArea(x509Principal.getSubjectLabel());
		label.setEditable(false);
		label.setFont(getBaseFont().deriveFont(16.0f).deriveFont(Font.BOLD));
		label.setOpaque(false);
		GridBagConstraints titleLayout1 = new GridBagConstraints();
		titleLayout1.gridx = 1;
		titleLayout1.gridy = 0;
		titleLayout1.weightx = 1.0f;
		titleLayout1.weighty = 0.0f;
		titleLayout1.anchor = GridBagConstraints.LINE_START;
		titlePanel.add(label, titleLayout1);

		GridBagConstraints data = new GridBagConstraints();
		data.gridx = 0;
		data.gridy = 0;
		data.weightx = 1.0f;
		data.weighty = 0.0f;
		data.anchor = GridBagConstraints.FIRST_LINE_START;
		add(titlePanel, data);
	}

	/**
	 * Uses the device's presentation label when the device supports it and toString otherwise, so
	 * the principal must have a device.
	 */
	private String getDeviceLabel() {
		if (x509Principal.getDevice() instanceof IPresentationSupport) {
			return ((IPresentationSupport) x509Principal.getDevice()).getLabel();
		}
		return x509Principal.getDevice().toString();
	}

}
