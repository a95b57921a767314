/*
 * Builds a compact summary panel for one X.509 certificate when it is constructed. initialize()
 * picks the layout by concrete type: a public-key certificate gets one InfoSetControl filling the
 * panel with type, subject, e-mail, location and organization fields, validity and issuer. An
 * attribute certificate gets a table of type, validity and issuer, followed by a titled group that
 * shows which key certificate it refers to. Any other certificate type leaves the composite
 * without a layout or children. Names are shown by common name where one exists, and the full
 * distinguished name is the fallback.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CertificateOverviewControl extends Composite {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	private IX509Certificate certificate;

	public CertificateOverviewControl(Composite parent,
			IX509Certificate certificate) {
		super(parent, SWT.NONE);
		// Assigned before initialize() because that method reads the certificate to decide what to
		// build.
		this.certificate = certificate;
		initialize();
	}

	/**
	 * Holds only the fields every attribute certificate provides; the holder reference is built
	 * separately by createSubjectInfoSet so it can sit in its own group.
	 */
	protected IInfoSet createCommonInfoSet(
			IX509AttributeCertificate attributeCertificate) {
		InfoSet infoSet = new InfoSet();
		X500PrincipalInfo principalInfo = new X500PrincipalInfo(
				attributeCertificate.getIssuerX500Principal());
		String issuer = principalInfo.getCommonName();
		// Falls back to the full distinguished name when the issuer has no common name or an empty
		// one, so the issuer row is not left blank.
		if (issuer == null || issuer.length() == 0) {
			issuer = principalInfo.getName();
		}
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelType"), Msg
				.getString("CertificateOverviewControl.LabelTypeAttributeCertificate")));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelValidFrom"),
				format(attributeCertificate.getNotBefore())));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelValidTo"),
				format(attributeCertificate.getNotAfter())));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelIssuer"), issuer));
		return infoSet;
	}

	protected IInfoSet createInfoSet(
			IX509PublicKeyCertificate publicKeyCertificate) {
		InfoSet infoSet = new InfoSet();
		X500PrincipalInfo subjectInfo = new X500PrincipalInfo(
				publicKeyCertificate.getSubjectX500Principal());
		String subject = subjectInfo.getCommonName();
		if (subject == null || subject.length() == 0) {
			subject = subjectInfo.getName();
		}
		X500PrincipalInfo issuerInfo = new X500PrincipalInfo(
				publicKeyCertificate.getIssuerX500Principal());
		String issuer = issuerInfo.getCommonName();
		if (issuer == null || issuer.length() == 0) {
			issuer = issuerInfo.getName();
		}
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelType"), Msg
				.getString("CertificateOverviewControl.LabelTypePublicKeyCertificate")));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelSubject"), subject));
		// The e-mail comes from the subject name first; only when that is empty are the subject
		// alternative names searched.
		String email = subjectInfo.getEMail();
		if (StringTools.isEmpty(email)) {
			email = getEmailFromSubjectAlternativeNames(publicKeyCertificate);
		}
		infoSet
				.addInfo(new Info(Msg
						.getString("CertificateOverviewControl.LabelEMail"),
						email));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelCountry"),
				subjectInfo.getCountry()));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelState"),
				subjectInfo.getState()));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelLocality"),
				subjectInfo.getLocality()));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelOrganization"),
				subjectInfo.getOrganization()));
		infoSet
				.addInfo(new Info(
						Msg.getString("CertificateOverviewControl.LabelOrganizationalUnit"),
						subjectInfo.getOrganizationalUnit()));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelValidFrom"),
				format(publicKeyCertificate.getNotBefore())));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelValidTo"),
				format(publicKeyCertificate.getNotAfter())));
		infoSet.addInfo(new Info(Msg
				.getString("CertificateOverviewControl.LabelIssuer"), issuer));
		return infoSet;
	}

	/**
	 * Returns the first rfc822Name entry of the subject alternative names, in the order they are
	 * stored. It returns "" when reading the extension fails (the failure is logged as a warning),
	 * when the extension is absent, or when no entry is an rfc822Name, so the e-mail row always
	 * gets a non-null string from here.
	 */
	protected String getEmailFromSubjectAlternativeNames(
			IX509Certificate certificate) {
		GeneralNames generalNames = null;
		try {
			generalNames = CertificateTools
					.getSubjectAltNames(certificate);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return "";
		}
		if (generalNames == null) {
			return "";
		}
		GeneralName[] names = generalNames.getNames();
		for (int i = 0; i < names.length; i++) {
			GeneralName name = names[i];
			// The switch skips every other name kind, such as DNS names or URIs.
			switch (name.getTagNo()) {
			case GeneralName.rfc822Name: {
				return CertificateTools.toString(name);
			}
			default:
				break;
			}
		}
		return "";
	}

	protected IInfoSet createSubjectInfoSet(
			IX509AttributeCertificate attributeCertificate) {
		InfoSet infoSet = new InfoSet();
		IX509CertificateReference reference = attributeCertificate.getSubject();
		// Same holder logic as the detail view: with no subject name, the key certificate is
		// identified by issuer name plus serial number; otherwise its full subject name is shown
		// without the common-name shortening used elsewhere.
		if (reference.getSubjectX500Principal() == null) {
			String issuerName = new X500PrincipalInfo(reference
					.getIssuerX500Principal()).getName();
			infoSet
					.addInfo(new Info(Msg
							.getString("CertificateOverviewControl.LabelIssuer"),
							issuerName));
			infoSet
					.addInfo(new Info(
							Msg.getString("CertificateOverviewControl.LabelSerialNumber"),
							reference.getSerialNumber().toString()));
		} else {
			String subject = new X500PrincipalInfo(reference
					.getSubjectX500Principal()).getName();
			infoSet
					.addInfo(new Info(Msg
							.getString("CertificateOverviewControl.LabelSubject"),
							subject));
		}
		return infoSet;
	}

	protected String format(Date value) {
		return DATE_FORMAT.format(value);
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	protected void initialize() {
		if (getCertificate() instanceof IX509PublicKeyCertificate) {
			initializePublicKeyCertificate((IX509PublicKeyCertificate) certificate);
		} else if (getCertificate() instanceof IX509AttributeCertificate) {
			initializeAttributeCertificate((IX509AttributeCertificate) certificate);
		}
	}

	protected void initializeAttributeCertificate(
			IX509AttributeCertificate certificate) {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);
		// Both sets are built before any widget is created; the common table is added first and
		// the holder group after it, which sets their top-to-bottom order in the grid.
		IInfoSet subjectSet = createSubjectInfoSet(certificate);
		IInfoSet infoSet = createCommonInfoSet(certificate);
		InfoSetControl infoSetControl = new InfoSetControl(this, infoSet, false);
		// Stretches horizontally only, so the table and the group below it keep their natural
		// heights.
		infoSetControl.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		Group certificateInfoGroup = new Group(this, SWT.NONE);
		certificateInfoGroup
				.setText(Msg
						.getString("CertificateOverviewControl.LabelPublicKeyCertificateInfo"));
		GridLayout certificateInfoGroupLayout = new GridLayout();
		SWTTools.configureLayout(certificateInfoGroupLayout, true);
		certificateInfoGroup.setLayout(certificateInfoGroupLayout);
		certificateInfoGroup.setLayoutData(new GridData(SWT.FILL, 0, true,
				false));
		new InfoSetControl(certificateInfoGroup, subjectSet, false);
	}

	protected void initializePublicKeyCertificate(
			IX509PublicKeyCertificate certificate) {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);
		IInfoSet infoSet = createInfoSet(certificate);
		InfoSetControl infoSetControl = new InfoSetControl(this, infoSet, false);
		// Unlike the attribute layout, the single table here grabs spare space in both directions.
		infoSetControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}

}
