/*
 * Builds a short, readable summary of a certificate for an embedded PropertyPresentationViewer,
 * using the same handoff as the detail view: basicUpdateView rebuilds the group and pushes it once
 * createControl has created the viewer. The no-argument createProperties returns an empty group
 * for null and delegates attribute certificates to their own builder. Any other value gets rows
 * for type, subject name parts, validity and issuer. Names prefer the common name and fall back to
 * the full principal name when it is missing or empty. createPropertiesSubject separately
 * describes the holder reference of an attribute certificate.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.swing.viewer.common.PropertyPresentationViewer;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.format.NullableFormat;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import java.awt.Component;
import java.text.DateFormat;
import java.text.Format;

public class CertificateOverviewViewer extends Viewer<IX509Certificate> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Date-time style of the default locale, used for both validity rows.
	 */
	private static final Format DATE_FORMAT = new NullableFormat(DateFormat
			.getDateTimeInstance(), ""); //$NON-NLS-1$

	/**
	 * Last group built; createControl hands it to the viewer if the value arrived first.
	 */
	private PropertyPresentationGroup properties;

	/**
	 * Null until createControl runs, so basicUpdateView skips the push before then.
	 */
	private PropertyPresentationViewer vProperty;

	public CertificateOverviewViewer(int style) {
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
		PropertyPresentationGroup g = new PropertyPresentationGroup(getValue(),
				""); //$NON-NLS-1$
		// With no value the group stays empty, so the viewer shows no rows instead of reaching the
		// principal lookups below.
		if (getValue() == null) {
			return g;
		}
		
		if (getValue() instanceof IX509AttributeCertificate) {
			return createProperties((IX509AttributeCertificate) getValue());
		}
		// Every value reaching this point is a key certificate and is labeled as such.
		X500PrincipalInfo subject = new X500PrincipalInfo(getValue().getSubjectX500Principal());
		// Example: a subject with common name "Example CA" shows "Example CA", while a subject
		// holding only an organization has no common name and shows the full name from getName().
		String subject_name = subject.getCommonName();
		if(subject_name == null || subject_name.length() == 0) {
			subject_name = subject.getName();
		}
		// The issuer name uses the same common-name-then-full-name fallback.
		X500PrincipalInfo issuer = new X500PrincipalInfo(getValue().getIssuerX500Principal());
		String issuer_name = issuer.getCommonName();
		if(issuer_name == null || issuer_name.length() == 0) {
			issuer_name = issuer.getName();
		}

		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Type"), //$NON-NLS-1$
				Msg.getString("CertificateOverviewViewer.Type.KeyCertificate")); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Subject"), //$NON-NLS-1$
				subject_name);
		// Email through organizational unit come straight from the subject principal and are
		// passed on as returned, without the fallback used for the name.
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Email"), //$NON-NLS-1$
				subject.getEMail());
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Country"), //$NON-NLS-1$
				subject.getCountry());
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.State"), //$NON-NLS-1$
				subject.getState());
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Locality"), //$NON-NLS-1$
				subject.getLocality());
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Organization"), //$NON-NLS-1$
				subject.getOrganization());
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.OrganizationalUnit"), //$NON-NLS-1$
				subject.getOrganizationalUnit()); 
		// Validity dates go through DATE_FORMAT, unlike the plain text rows above.
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.ValidFrom"), getValue().getNotBefore(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.ValidTo"), getValue().getNotAfter(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Issuer"), issuer_name); //$NON-NLS-1$
		return g;
	}

	/**
	 * Attribute certificates get only type, validity and issuer, because their holder is a
	 * reference rather than a plain principal; holder rows come from createPropertiesSubject
	 * instead.
	 */
	protected PropertyPresentationGroup createProperties(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup g = new PropertyPresentationGroup(getValue(),
				""); //$NON-NLS-1$
		X500PrincipalInfo issuer = new X500PrincipalInfo(certificate.getIssuerX500Principal());
		String issuer_name = issuer.getCommonName();
		if(issuer_name == null || issuer_name.length() == 0) {
			issuer_name = issuer.getName();
		}

		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Type"), //$NON-NLS-1$
				Msg.getString("CertificateOverviewViewer.Type.AttributeCertificate")); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.ValidFrom"), certificate.getNotBefore(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.ValidTo"), certificate.getNotAfter(), DATE_FORMAT); //$NON-NLS-1$
		g.addProperty(
				Msg.getString("CertificateOverviewViewer.Issuer"), issuer_name); //$NON-NLS-1$
		return g;
	}

	protected PropertyPresentationGroup createPropertiesSubject(
			IX509AttributeCertificate certificate) {
		PropertyPresentationGroup g = new PropertyPresentationGroup(getValue(),
				""); //$NON-NLS-1$
		IX509CertificateReference subject = certificate.getSubject();
		// Without a subject principal, the holder is identified by the issuer name and serial
		// number of the referenced certificate. In that case the full name is used, with no
		// common-name fallback.
		if (subject.getSubjectX500Principal() == null) {
			X500PrincipalInfo issuer = new X500PrincipalInfo(subject
					.getIssuerX500Principal());
			String s = issuer.getName();
			g.addProperty(
					Msg.getString("CertificateOverviewViewer.Issuer"), s); //$NON-NLS-1$
			g.addProperty(
					Msg.getString("CertificateOverviewViewer.SerialNumber"), subject.getSerialNumber().toString()); //$NON-NLS-1$
		} else {
			// With a subject principal, only its full name is shown.
			X500PrincipalInfo principalInfo = new X500PrincipalInfo(subject
					.getSubjectX500Principal());
			String s = principalInfo.getName();
			g.addProperty(
					Msg.getString("CertificateOverviewViewer.Subject"), s); //$NON-NLS-1$
		}
		return g;
	}
}
