/*
 * List element for an attribute certificate. It builds the base certificate element and then
 * appends two labels, each in its own grid cell: a usage label ending in a colon and a type label.
 */
package de.obvara.stage.security.device.smartcard.ui;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.swt.CertificateListElementComposite;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom list element for displaying attribute certificates.
 */
public class AttributeCertificateListElement extends
		CertificateListElementComposite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AttributeCertificateListElement(Composite parent, int style,
			IX509AttributeCertificate certificate) {
		super(parent, style, certificate);
	}

	@Override
	public IX509AttributeCertificate getCertificate() {
		// The constructor accepts only an IX509AttributeCertificate and hands it to the
		// superclass, which is why this narrowing cast is expected to hold.
		return (IX509AttributeCertificate) super.getCertificate();
	}

	@Override
	protected void initialize() {
		// The base content is built first, so the two labels are appended after it.
		super.initialize();
		Label label;
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		label.setText(Msg.getString(
				"AttributeCertificateListElement.UsageLabel") + ":");
		label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		label.setText(Msg.getString(
				"AttributeCertificateListElement.TypeLabel"));
	}

}
