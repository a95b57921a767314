/*
 * An SWT list entry that shows one X.509 certificate as a two-column grid of caption and value
 * labels. The constructor stores the certificate and then calls initialize, which sets the layout
 * and adds rows in a fixed order. That order is the bold subject across both columns, then each
 * attribute and an optional monetary limit, then issuer, expiry date and serial number. Each add
 * method returns without adding anything when the certificate is null, so such an entry stays
 * empty. Subclasses extend the grid by overriding initialize and adding rows after calling it.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.swt.control.list.AbstractListElement;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.math.BigInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificateListElementComposite extends AbstractListElement {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IX509Certificate certificate;

	public CertificateListElementComposite(Composite parent, int style,
			IX509Certificate certificate) {
		super(parent, style);
		// This field must be set before initialize runs, because every add method reads it through
		// getCertificate.
		this.certificate = certificate;
		initialize();
	}

	protected void addAttributesLabel() {
		if (getCertificate() == null) {
			return;
		}
		// Each attribute yields one caption/value row, and only the value column grabs extra
		// width.
		for (IX509Attribute attr : getCertificate().getX509Attributes()) {
			String name = attr.getLabel();
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					false, false));
			label.setText(name + ":");
			Label value = new Label(this, SWT.NONE);
			value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			value.setText(attr.getStringValue());
		}
		// This row uses a fixed caption with no trailing colon and is skipped when
		// getMonetaryLimit returns null.
		String l = CertificateTools.getMonetaryLimit(getCertificate());
		if (l != null) {
			String name = "Finanzielle Einschränkung";
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					false, false));
			label.setText(name);
			Label value = new Label(this, SWT.NONE);
			value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			value.setText(l);
		}
	}

	protected void addIssuerLabel() {
		if (getCertificate() == null) {
			return;
		}
		String name = Msg.getString("CertificateListElementComposite.IssuerLabel"); //$NON-NLS-1$
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false,
				false));
		label.setText(name + ":");
		Label value = new Label(this, SWT.NONE);
		value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		value.setText(CertificateTools.getIssuerLabel(getCertificate()));
	}

	protected void addNotAfterLabel() {
		if (getCertificate() == null) {
			return;
		}
		String notAfter = CertificateTools.getNotAfterLabel(getCertificate());
		// No row is added when the expiry label is empty.
		if (!StringTools.isEmpty(notAfter)) {
			String name = Msg.getString("CertificateListElementComposite.NotAfterLabel"); //$NON-NLS-1$
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					false, false));
			label.setText(name + ":");
			Label value = new Label(this, SWT.NONE);
			value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			value.setText(notAfter);
		}
	}

	protected void addSerialNumberLabel() {
		if (getCertificate() == null) {
			return;
		}
		BigInteger serial = getCertificate().getSerialNumber();
		if (serial != null) {
			String name = Msg.getString("CertificateListElementComposite.SerialLabel"); //$NON-NLS-1$
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					false, false));
			label.setText(name + ":");
			Label value = new Label(this, SWT.NONE);
			value.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					false, false));
			// toByteArray includes a sign byte, so serial 255 yields the two bytes 00 and FF,
			// followed by the decimal text [255].
			byte[] serialValue = serial.toByteArray();
			value.setText(HexTools.bytesToHexString(serialValue, 0,
					serialValue.length, true)
					+ " [" + serial.toString() + "]");
		}
	}

	protected void addSubjectLabel() {
		if (getCertificate() == null) {
			return;
		}
		Label label = new Label(this, SWT.NONE);

		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		// Spanning both columns keeps the caption/value pairs aligned, so the next row starts
		// again in column one.
		layoutData.horizontalSpan = 2;
		label.setLayoutData(layoutData);
		label.setText(CertificateTools.getSubjectLabel(getCertificate()));
		// A bold font is derived from the label's current font. SWT fonts are operating-system
		// resources, so the listener disposes of it together with the label.
		FontData fontData = label.getFont().getFontData()[0];
		final Font font = new Font(getDisplay(), fontData.getName(),
				fontData.getHeight(), SWT.BOLD);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	protected void initialize() {
		// Two columns of unequal width: captions on the left, values on the right.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		layout.verticalSpacing = 3;
		setLayout(layout);
		addSubjectLabel();
		addAttributesLabel();
		addIssuerLabel();
		addNotAfterLabel();
		addSerialNumberLabel();
	}

}
