/*
 * Presents a certificate's technical fields as a labeled property group, shown by an embedded
 * PropertyPresentationViewer. basicUpdateView rebuilds the group from the current value and pushes
 * it to the embedded viewer only once createControl has made that viewer. createControl in turn
 * hands the viewer whatever group was built last, so the value and the control may arrive in
 * either order. The no-argument createProperties picks a builder by runtime type: public-key
 * certificates, attribute certificates, or a group with no rows for anything else, including null.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.format.NullableFormat;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.security.PublicKey;
import java.text.DateFormat;
import java.text.Format;

public class CertificateDetailViewer extends Viewer<IX509Certificate> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Date-time style of the default locale, shared by the validity rows of both builders.
	 */
	private static final Format DATE_FORMAT = new NullableFormat(DateFormat
			.getDateTimeInstance(), ""); //$NON-NLS-1$

	/**
	 * Last group built by basicUpdateView; it stays null until the first update, and that null is
	 * what createControl passes on if it runs first.
	 */
	private PropertyPresentationGroup properties;

	/**
	 * Null until createControl runs, which is why basicUpdateView checks it before pushing a new
	 * group.
	 */
	private PropertyPresentationViewer vProperty;

	public CertificateDetailViewer(int style) {
		super(style);
	}

	@Override
	protected void basicUpdateView() {
		properties = createProperties();
		if (vProperty != null) {
			vProperty.setValue(properties);
		}
	}

	@Override
	protected Component createControl(int style) {
		vProperty = new PropertyPresentationViewer(style);
		vProperty.setValue(properties);
		return vProperty.getControl();
	}

	protected PropertyPresentationGroup createProperties() {
		// The public-key test comes first, so a value implementing both interfaces gets the
		// public-key rows.
		if (getValue() instanceof IX509PublicKeyCertificate) {
			return createProperties((IX509PublicKeyCertificate) getValue());
		}
		if (getValue() instanceof IX509AttributeCertificate) {
			return createProperties((IX509AttributeCertificate) getValue());
		}
		return new PropertyPresentationGroup(getValue(), ""); //$NON-NLS-1$
	}

	/**
	 * Validity dates and the fallback serial number are read from getValue() rather than from the
	 * parameter. The no-argument createProperties passes that same object, so both agree on that
	 * path.
	 */
	protected PropertyPresentationGroup createProperties(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup g = new PropertyPresentationGroup(getValue(),
				""); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.ValidFrom"), getValue().getNotBefore(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.ValidTo"), getValue().getNotAfter(), DATE_FORMAT); //$NON-NLS-1$
		// The subject is a reference to another certificate; when it carries no X.500 principal, a
		// serial-number row takes the place of the subject row.
		if (certificate.getSubject().getSubjectX500Principal() == null) {
			g.addProperty(
					Msg.getString("CertificateDetailViewer.CertificateSerialNumber"), getValue().getSerialNumber()); //$NON-NLS-1$
		} else {
			g.addProperty(
					Msg.getString("CertificateDetailViewer.Subject"), certificate.getSubject().getSubjectX500Principal()); //$NON-NLS-1$
		}
		g.addProperty(
				Msg.getString("CertificateDetailViewer.Issuer"), certificate.getIssuerX500Principal()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.SignatureAlgorithm"), certificate.getSigAlgName()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.SerialNumber"), certificate.getSerialNumber()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.Version"), certificate.getVersion()); //$NON-NLS-1$

		return g;
	}

	protected PropertyPresentationGroup createProperties(
			IX509PublicKeyCertificate certificate) {
		PropertyPresentationGroup g = new PropertyPresentationGroup(getValue(),
				""); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.ValidFrom"), certificate.getNotBefore(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.ValidTo"), certificate.getNotAfter(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.Subject"), certificate.getSubjectX500Principal()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.Issuer"), certificate.getIssuerX500Principal()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.SignatureAlgorithm"), certificate.getSigAlgName()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.SerialNumber"), certificate.getSerialNumber()); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateDetailViewer.Version"), certificate.getVersion()); //$NON-NLS-1$
		{
			// The public key is shown as hex of its encoded form, as the key's toString when it
			// has no encoding, or as an empty string when there is no key.
			String s;
			PublicKey key = certificate.getPublicKey();
			if (key == null) {
				s = ""; //$NON-NLS-1$
			} else {
				byte[] encoded = key.getEncoded();
				if (encoded == null) {
					s = key.toString();
				} else {
					s = HexTools.bytesToHexString(encoded);
				}
			}
			g.addProperty(
					Msg.getString("CertificateDetailViewer.PublicKey"), s); //$NON-NLS-1$
		}
		// Rows appear in the order they are added, so the key size follows the public key.
		g.addProperty(
				Msg.getString("CertificateDetailViewer.KeySize"), certificate.getKeyBitSize()); //$NON-NLS-1$

		return g;
	}

}
