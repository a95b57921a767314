/*
 * A certificate list entry that adds one usage row after the rows of
 * CertificateListElementComposite. It takes a public key certificate, which the constructor passes
 * up unchanged.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A public key certificate list element composite
 * <p>
 * 
 */

public class PublicKeyCertificateListElementComposite extends
		CertificateListElementComposite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PublicKeyCertificateListElementComposite(Composite parent, int style,
			IX509PublicKeyCertificate certificate) {
		super(parent, style, certificate);
	}

	public IX509PublicKeyCertificate getPublicKeyCertificate() {
		// The cast holds because the only constructor accepts an IX509PublicKeyCertificate.
		return (IX509PublicKeyCertificate) super.getCertificate();
	}

	@Override
	protected void initialize() {
		// Calling super first builds the inherited rows, so the usage caption and value land at
		// the end of the two-column grid.
		super.initialize();
		String usage = getPublicKeyCertificate().getCertificateUsage()
				.getLabel();
		// usage
		String name = Msg.getString("PublicKeyCertificateListElementComposite.UsageLabel"); //$NON-NLS-1$
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
				false));
		label.setText(name + ":");
		Label value = new Label(this, SWT.NONE);
		value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
				false));
		value.setText(usage);

	}

}
