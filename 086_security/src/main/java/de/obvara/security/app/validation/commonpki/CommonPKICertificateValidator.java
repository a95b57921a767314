/*
 * Validates one certificate by building its certificate path through the path builder from the
 * current ValidationContext, then checking the certificate's key usage and extended key usage
 * against the requested key purpose. The path state and any key purpose failures are collected on
 * a single VSCertificate. validate records each certificate it is working on in a stack. A nested
 * call for a certificate that is already on that stack returns at once, marked STATE_UNDEFINED,
 * instead of validating it again.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

public class CommonPKICertificateValidator implements ICertificateValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	private static final ILogger Log = PACKAGE.Log;

	private static final String KEY_USAGE = "2.5.29.15";
	private static final String EXTENDED_KEY_USAGE = "2.5.29.37";

	/**
	 * Certificates currently being validated by this instance, innermost last. validate pushes one
	 * before work and pops it afterwards, so a nested call for the same certificate, such as one
	 * reached while building its path, can be detected through contains.
	 */
	private Stack processing = new Stack();

	/**
	 * Depth is raised once here, and the same raised parameters drive both the path check and the
	 * key purpose check, so both see the same key purpose.
	 */
	protected IVSCertificate basicValidate(IX509Certificate certificate,
			IValidationParameters parameters) {
		if (certificate == null) {
			return null;
		}
		VSCertificate vsCertificate = new VSCertificate(certificate);
		IValidationParameters nextParameters = increaseDepth(parameters); 
		vsCertificate.setCertificatePathState(validatePath(certificate, nextParameters));
		checkKeyPurpose(certificate, nextParameters.getKeyPurpose(), vsCertificate);
		return vsCertificate;
	}

	protected void checkExtendedKeyPurpose(IX509Certificate x509Certificate,
			Set<KeyPurposeId> purposes, VSCertificate structure) {
		// check only public certificates
		if (x509Certificate.getType() == "AttributeCertificate") {
			return;
		}
		// An empty set means no extended key usage check. For example, AUTHENTICATION and
		// DIGITAL_SIGNATURE pass an empty set, so only key usage applies to them.
		if (purposes == null || purposes.isEmpty()) {
			// no key purpose requested
			return;
		}
		// get the extended key purpose extension
		ASN1Primitive extension = null;
		try {
			extension = CertificateTools.getExtensionValue(x509Certificate,
					EXTENDED_KEY_USAGE);
		} catch (IOException e) {
			structure.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, EXTENDED_KEY_USAGE));
			return;
		}
		if (extension == null) {
			structure.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(EXTENDED_KEY_USAGE));
			return;
		}
		ExtendedKeyUsage keyUsage = ExtendedKeyUsage.getInstance(extension);
		// compare all requested key purposes
		for (KeyPurposeId purpose : purposes) {
			if (!keyUsage.hasKeyPurposeId(purpose)) {
				structure.invalidate(Msg.getString(
						"CommonPKICertificateValidator.InvalidKeyUsage")); //$NON-NLS-1$
				break;
			}			
		}
	}

	protected void checkKeyPurpose(IX509Certificate x509Certificate,
			EnumKeyPurpose keyPurpose, VSCertificate structure) {
		// check only public certificates
		if (x509Certificate.getType() == "AttributeCertificate") {
			return;
		}
		// the keyUsage the certificate should fulfill
		int keyUsage = 0;
		// should the key usage extension being required ?
		boolean extensionRequired = true;
		// the extended key usages the certificate should fulfill
		Set<KeyPurposeId> extendedKeyUsages = new HashSet<KeyPurposeId>();
		if (keyPurpose == EnumKeyPurpose.ANY) {
			// no check
			return;
		} else if (keyPurpose == EnumKeyPurpose.AUTHENTICATION) {
			// digitalSignature
			keyUsage = KeyUsage.digitalSignature;
		} else if (keyPurpose == EnumKeyPurpose.CRL_SIGNING) {
			// cRLSign + nonRepudiation
			keyUsage = KeyUsage.cRLSign + KeyUsage.nonRepudiation;
		} else if (keyPurpose == EnumKeyPurpose.DIGITAL_SIGNATURE) {
			// nonRepudiation + digitalSignature
			keyUsage = KeyUsage.digitalSignature + KeyUsage.nonRepudiation;
		} else if (keyPurpose == EnumKeyPurpose.ENCRYPTION) {
			// keyEncipherment + dataEncipherment
			keyUsage = KeyUsage.keyEncipherment + KeyUsage.dataEncipherment;
		} else if (keyPurpose == EnumKeyPurpose.OCSP_SIGNING) {
			// missing extended key usage
		} else if (keyPurpose == EnumKeyPurpose.TIMESTAMPING) {
			// Key usage requires only one of these bits. A timestamping certificate with
			// nonRepudiation but without digitalSignature therefore passes, and a missing key
			// usage extension is tolerated.
			keyUsage = KeyUsage.digitalSignature + KeyUsage.nonRepudiation;
			// extension is missing (mostly)
			extensionRequired = false;
			extendedKeyUsages.add(KeyPurposeId.id_kp_timeStamping);
		} else if (keyPurpose == EnumKeyPurpose.CODESIGNING) {
			// digitalSignature
			keyUsage = KeyUsage.digitalSignature;
			extendedKeyUsages.add(KeyPurposeId.id_kp_codeSigning);
		} else if (keyPurpose == EnumKeyPurpose.SERVERAUTHENTICATION) {
			// extensionRequired affects only the key usage extension. The extended key usage
			// extension with serverAuth is still required, because checkExtendedKeyPurpose
			// invalidates whenever that extension is absent.
			keyUsage = KeyUsage.keyAgreement + KeyUsage.keyEncipherment;
			// extension is missing (mostly)
			extensionRequired = false;
			extendedKeyUsages.add(KeyPurposeId.id_kp_serverAuth);
		}
		
		// Key usage is checked first, then extended key usage. Both checks can invalidate the same
		// structure, so one certificate may carry both messages.
		checkKeyPurpose(x509Certificate, keyUsage, extensionRequired, structure);
		checkExtendedKeyPurpose(x509Certificate, extendedKeyUsages, structure);
	}

	protected void checkKeyPurpose(IX509Certificate x509Certificate,
			int checkBits, boolean extensionRequired, VSCertificate structure) {
		// check only public certificates
		if (x509Certificate.getType() == "AttributeCertificate") {
			return;
		}
		if (checkBits == 0) {
			// no key usage to check
			return;
		}
		// get the key extension
		ASN1Primitive extension = null;
		try {
			extension = CertificateTools.getExtensionValue(x509Certificate,
					KEY_USAGE);
		} catch (IOException e) {
			structure.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, KEY_USAGE));
			return;
		}
		// An absent extension is an error only when the purpose requires it. Otherwise the
		// certificate passes the key usage check unchecked.
		if (extension == null) {
			if (extensionRequired) {
				structure.invalidate(CommonValidationMessages
						.ERROR_MISSING_EXTENSION(KEY_USAGE));
			}
			return;
		}
		// The certificate passes if it has at least one requested bit, not all of them. For
		// ENCRYPTION, a certificate with only dataEncipherment passes, while one with only
		// digitalSignature fails.
		int certBits = (DERBitString.getInstance(extension)).intValue();
		// at least one of the check bits should be contained in the certificate
		if ((certBits & checkBits) == 0) {
			// none contained -> invalidate
			structure.invalidate(Msg.getString(
					"CommonPKICertificateValidator.InvalidKeyUsage")); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the depth on the object returned by ValidationParameters.copy to one more than the
	 * incoming depth. A call at depth 0 yields parameters at depth 1.
	 */
	protected IValidationParameters increaseDepth(
			IValidationParameters parameters) {
		ValidationParameters newParameters = ValidationParameters
				.copy(parameters);
		newParameters.setDepth(parameters.getDepth() + 1);
		return newParameters;
	}

	/**
	 * The method is synchronized, so the processing stack follows one call chain at a time on this
	 * instance.
	 */
	public synchronized IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters) {
		if (certificate == null) {
			return null;
		}
		if (processing.contains(certificate)) {
			// recursive validation of the same certificate, mark as not checked
			VSCertificate vsCertificate = new VSCertificate(certificate);
			vsCertificate.increaseState(IValidationState.STATE_UNDEFINED);
			Log.log(Level.TRACE, "Already validating certificate: {}", CertificateTools.getSubjectLabel(certificate));
			return vsCertificate;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating certificate: {}", CertificateTools.getSubjectLabel(certificate));			
		}
		processing.push(certificate);
		try {
			// The pop in finally keeps the stack balanced even if basicValidate throws, so a later
			// validation of that certificate is not wrongly treated as recursive.
			return basicValidate(certificate, parameters);
		} finally {
			processing.pop();
		}
	}

	protected IVSCertificatePath validatePath(IX509Certificate certificate,
			IValidationParameters parameters) {
		IValidationParameters nextParameters = ValidationParameters.copy(parameters); 
		// The builder is looked up in the current ValidationContext on each call, and it receives
		// another copy of the parameters.
		ICertificatePathBuilder builder = ValidationContext.get()
				.getCertificatePathBuilder();
		return builder.buildCertificatePath(certificate, nextParameters);
	}
}
