/*
 * Builds the two-column detail table for one X.509 certificate, with localized labels on the left
 * and values on the right. createInfoSet chooses the row set by the certificate's concrete type:
 * public-key certificates get validity, names, algorithm, serial, version, key, key size and
 * fingerprint, and attribute certificates get validity, holder reference, issuer, algorithm,
 * serial, version and fingerprint. The helper methods turn dates, keys, key sizes and digests into
 * display strings, and each one returns null or a fallback text instead of throwing.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.standard.validation.commonpki.ISignatureAlgorithmInfo;
import de.obvara.security.standard.validation.commonpki.RSASignatureAlgorithmInfo;
import de.obvara.security.standard.validation.commonpki.SignatureAlgorithmInfoFactory;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CertificateDetailsControl extends InfoSetBasedControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by every instance; it formats in the default locale's date-time style.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	private IX509Certificate certificate;

	public CertificateDetailsControl(Composite parent, IX509Certificate certificate) {
		super(parent, SWT.NONE);
		// The field is assigned before initialize() so that any code that runs during
		// initialization sees the certificate instead of null.
		this.certificate = certificate;
		initialize();
	}

	/**
	 * Digests the certificate's DER encoding with the named algorithm and hex-encodes the result;
	 * an unknown algorithm or an encoding failure yields null, so that fingerprint row shows no
	 * value.
	 */
	protected String createFingerPrint(IX509Certificate certificate, String type) {
		try {
			return HexTools.bytesToHexString(DigestTools.createDigester(type)
					.digest(certificate.getEncoded()).getBytes());
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (CertificateEncodingException e) {
			return null;
		}
	}

	protected IInfoSet createInfoSet() {
		InfoSet infoSet = new InfoSet();
		infoSet.setTitleLabel(Msg.getString("CertificateDetailsControl.TableLabelTitle"));
		infoSet.setTextLabel(Msg.getString("CertificateDetailsControl.TableLabelValue"));
		// A certificate of neither type leaves the set with its column labels and no rows.
		if (getCertificate() instanceof IX509PublicKeyCertificate) {
			createInfoSet((IX509PublicKeyCertificate) certificate, infoSet); 
		} else if (getCertificate() instanceof IX509AttributeCertificate) {
			createInfoSet((IX509AttributeCertificate) certificate, infoSet);
		}
		return infoSet;
	}

	protected void createInfoSet(IX509AttributeCertificate attributeCertificate, InfoSet infoSet) {
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelValidFrom"), format(attributeCertificate.getNotBefore())));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelValidTo"), format(attributeCertificate.getNotAfter())));
		// The holder reference names the key certificate this attribute certificate is bound to.
		IX509CertificateReference reference = attributeCertificate.getSubject();
		// Without a subject name, the holder is identified by the key certificate's issuer name
		// plus its serial number, so two rows are added; otherwise a single subject row is added.
		if (reference.getSubjectX500Principal() == null) {
			String issuerName = new X500PrincipalInfo(reference.getIssuerX500Principal()).getName();
			infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelIssuerKeyCertificate"), issuerName));
			infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSerialNumberKeyCertificate"), reference.getSerialNumber().toString()));
		} else {
			String subject = reference.getSubjectX500Principal().toString();
			infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSubjectKeyCertificate"), subject));
		}
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelIssuer"), attributeCertificate.getIssuerX500Principal().toString()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSignatureAlgorithm"), attributeCertificate.getSigAlgName()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSerialNumber"), attributeCertificate.getSerialNumber().toString()));
		// The version number is passed as a parameter into a localized template, e.g. version 2
		// becomes the bundle's text for "2".
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelVersion"), Msg.getString("DetailsControl.TextVersion", String.valueOf(attributeCertificate.getVersion()))));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelFingerprintSHA1"), createFingerPrint(attributeCertificate, "SHA1")));
	}

	protected void createInfoSet(IX509PublicKeyCertificate publicKeyCertificate, InfoSet infoSet) {
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelValidFrom"), format(publicKeyCertificate.getNotBefore())));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelValidTo"), format(publicKeyCertificate.getNotAfter())));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSubject"), publicKeyCertificate.getSubjectX500Principal().toString()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelIssuer"), publicKeyCertificate.getIssuerX500Principal().toString()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSignatureAlgorithm"), publicKeyCertificate.getSigAlgName()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelSerialNumber"), publicKeyCertificate.getSerialNumber().toString()));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelVersion"), Msg.getString("DetailsControl.TextVersion", String.valueOf(publicKeyCertificate.getVersion()))));
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelPublicKey"), getPublicKey(publicKeyCertificate)));
		// A null here means the key is not RSA, and the key-size row is left out entirely rather
		// than shown blank.
		String keyInfo = getRSAKeySize(publicKeyCertificate);
		if (keyInfo != null) {
			infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelKeySize"), keyInfo));
		}
		infoSet.addInfo(new Info(Msg.getString("CertificateDetailsControl.LabelFingerprintSHA1"), createFingerPrint(publicKeyCertificate, "SHA1")));
	}

	/**
	 * Null-tolerant, so a missing validity date gives a row with no value instead of an exception.
	 */
	protected String format(Date value) {
		if (value == null) {
			return null;
		}
		return DATE_FORMAT.format(value);
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Returns an empty string when there is no key and the key's own toString() when it has no
	 * encoding; otherwise it returns the algorithm in parentheses followed by the hex of the
	 * encoded key, e.g. "(RSA) " and then the hex digits.
	 */
	protected String getPublicKey(IX509PublicKeyCertificate publicKeyCertificate) {
		PublicKey publicKey = publicKeyCertificate.getPublicKey();
		if (publicKey == null) {
			return "";
		}
		byte[] keyBytes = publicKey.getEncoded();
		if (keyBytes == null) {
			return publicKey.toString();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(publicKey.getAlgorithm());
		sb.append(") ");
		sb.append(HexTools.bytesToHexString(keyBytes));
		return sb.toString();
	}

	/**
	 * Only RSA algorithm info gives a size, e.g. 2048 becomes "2048 Bit"; an IOException while
	 * reading it gives the localized "not available" text, and every other algorithm gives null.
	 */
	protected String getRSAKeySize(IX509PublicKeyCertificate publicKeyCertificate) {
		ISignatureAlgorithmInfo info = SignatureAlgorithmInfoFactory.get().createInfo(publicKeyCertificate);
		if (info instanceof RSASignatureAlgorithmInfo) {
			int keySize = 0;
			try {
				keySize = ((RSASignatureAlgorithmInfo) info).getKeySize();
				return String.valueOf(keySize) + " Bit";
			} catch (IOException e) {
				return Msg.getString("CertificateDetailsControl.MessageNotAvailable");
			}
		}
		return null;
	}

	/**
	 * Makes the superclass render the info set as a table.
	 */
	protected boolean isTableStyle() {
		return true;
	}

}
