/*
 * Builds a two-column SWT composite that reports which qualified-certificate statements a
 * certificate carries. Each of the five rows pairs a bold caption with a status label preset to
 * the No or None message. The certificate's QC statements are read once during construction and
 * overwrite those presets with Yes or with the formatted monetary limit. The bold font is created
 * along with the composite and freed by its dispose listener.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificatePoliciesControl extends Composite {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared formatter for the limit amount: at least one integer digit and exactly two fraction
	 * digits, with the default locale's separators.
	 */
	static private NumberFormat CURRENCY_FORMAT = null;
	static {
		CURRENCY_FORMAT = DecimalFormat.getInstance();
		CURRENCY_FORMAT.setMinimumIntegerDigits(1);
		CURRENCY_FORMAT.setMinimumFractionDigits(2);
		CURRENCY_FORMAT.setMaximumFractionDigits(2);
	}

	/**
	 * Detail fonts
	 */
	private Font fontBold;

	/**
	 * The certificate to display the policy constraints.
	 * 
	 */
	private final IX509Certificate certificate;

	/**
	 * The certificate is assigned before initialize runs, because initialize reads it through
	 * getCertificate.
	 */
	public CertificatePoliciesControl(Composite parent, int style,
			IX509Certificate certificate) {
		super(parent, style);
		this.certificate = certificate;
		initialize();
	}

	/**
	 * @return The certificate to display the policy constraints.
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Create the SWT controls
	 */
	private void initialize() {
		// Two columns pair each caption with its status, so each row must add exactly two labels
		// to keep that pairing.
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.numColumns = 2;
		setLayout(layout);

		// This explicitly created font must be disposed; onDispose does that when the composite is
		// disposed.
		fontBold = new Font(getDisplay(), "Arial", 8, SWT.BOLD);

		Label label;

		label = new Label(this, 4);
		label.setLayoutData(new GridData());
		label.setText(Msg.getString("CertificatePoliciesControl.id_etsi_qcs_QcCompliance")); //$NON-NLS-1$
		label.setFont(fontBold);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// Each status starts at the No message and keeps it unless a matching statement is found
		// below.
		final Label statusQcCompliance = new Label(this, SWT.NONE);
		statusQcCompliance.setText(Msg.getString("CertificatePoliciesControl.LabelNo")); //$NON-NLS-1$

		label = new Label(this, 4);
		label.setLayoutData(new GridData());
		label.setText(Msg.getString("CertificatePoliciesControl.id_qcs_pkixQCSyntax_v1")); //$NON-NLS-1$
		label.setFont(fontBold);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		final Label statusPkixQCSyntaxV1 = new Label(this, SWT.NONE);
		statusPkixQCSyntaxV1.setText(Msg.getString("CertificatePoliciesControl.LabelNo")); //$NON-NLS-1$

		label = new Label(this, 4);
		label.setLayoutData(new GridData());
		label.setText(Msg.getString("CertificatePoliciesControl.id_qcs_pkixQCSyntax_v2")); //$NON-NLS-1$
		label.setFont(fontBold);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		final Label statusPkixQCSyntaxV2 = new Label(this, SWT.NONE);
		statusPkixQCSyntaxV2.setText(Msg.getString("CertificatePoliciesControl.LabelNo")); //$NON-NLS-1$

		label = new Label(this, 4);
		label.setLayoutData(new GridData());
		label.setText(Msg.getString("CertificatePoliciesControl.id_etsi_qcs_QcSSCD")); //$NON-NLS-1$
		label.setFont(fontBold);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		final Label statusQcSSCD = new Label(this, SWT.NONE);
		statusQcSSCD.setText(Msg.getString("CertificatePoliciesControl.LabelNo")); //$NON-NLS-1$

		label = new Label(this, 4);
		label.setLayoutData(new GridData());
		label.setText(Msg.getString("CertificatePoliciesControl.id_etsi_qcs_LimiteValue")); //$NON-NLS-1$
		label.setFont(fontBold);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// The limit shows the None message unless the certificate carries a limit-value statement.
		final Label statusLimiteValue = new Label(this, SWT.NONE);
		statusLimiteValue
				.setText(Msg.getString("CertificatePoliciesControl.LabelNone")); //$NON-NLS-1$

		// If reading fails, the exception is printed and qcStatements stays null, so every row
		// keeps its preset text.
		ASN1Sequence qcStatements = null;
		try {
			qcStatements = CertificateTools
					.getQCStatements(getCertificate());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (qcStatements != null) {
			Enumeration<?> en = qcStatements.getObjects();
			while (en.hasMoreElements()) {
				// Each element is converted to a QCStatement; statements with an identifier not
				// listed below change nothing.
				QCStatement qcs = QCStatement.getInstance((ASN1Encodable) en.nextElement());

				if (QCStatement.id_etsi_qcs_QcCompliance.equals(qcs
						.getStatementId()))
				{
					statusQcCompliance.setText(Msg.getString("CertificatePoliciesControl.LabelYes")); //$NON-NLS-1$
				} else if (QCStatement.id_qcs_pkixQCSyntax_v1.equals(qcs
						.getStatementId()))
				{
					statusPkixQCSyntaxV1.setText(Msg.getString("CertificatePoliciesControl.LabelYes")); //$NON-NLS-1$
				} else if (QCStatement.id_qcs_pkixQCSyntax_v2.equals(qcs
						.getStatementId()))
				{
					statusPkixQCSyntaxV2.setText(Msg.getString("CertificatePoliciesControl.LabelYes")); //$NON-NLS-1$
				} else if (QCStatement.id_etsi_qcs_QcSSCD.equals(qcs
						.getStatementId()))
				{
					statusQcSSCD.setText(Msg.getString("CertificatePoliciesControl.LabelYes")); //$NON-NLS-1$
				} else if (QCStatement.id_etsi_qcs_LimiteValue.equals(qcs
						.getStatementId()))
				{
					// The statement info is parsed as a monetary value; when several such
					// statements exist, the last one read sets the text.
					MonetaryValue mv = MonetaryValue.getInstance(qcs
							.getStatementInfo());
					Iso4217CurrencyCode c = mv.getCurrency();
					// The value is amount times ten to the exponent: amount 25 with exponent 3
					// gives 25000, shown after the alphabetic currency code with two decimals, for
					// example EUR 25,000.00 in an English locale.
					double amount = mv.getAmount().doubleValue()
							* Math.pow(10, mv.getExponent().doubleValue());
					statusLimiteValue.setText(c.getAlphabetic() + " " //$NON-NLS-1$
							+ CURRENCY_FORMAT.format(amount));
				}
			}
		}

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	/**
	 * The check for a null or already disposed font makes a second call do nothing.
	 */
	protected void onDispose() {
		if (fontBold != null && !fontBold.isDisposed()) {
			fontBold.dispose();
		}
	}
}
