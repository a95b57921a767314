/*
 * Holds a server's certificate reply and extracts the issued certificate and its chain from it.
 * getCertificate walks the stored CertResponse down to the encoded certificate, parses it and
 * passes it through the verifyIssuedCertificate hook. getCertificatePath collects candidate issuer
 * certificates from the reply's caPubs and, when a full PKIMessage was stored, from its
 * extraCerts. It then asks a path builder to chain them. The response and reply message must be
 * set before the getters are used; the PKIMessage is optional.
 */
package de.obvara.security.cmp;

import de.obvara.asn1.cmp.CertRepMessage;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIMessage;

public class IssuedCertificate extends CommonCertificationResult implements
		IIssuedCertificate {

	private static final ILogger Log = PACKAGE.Log;

	private CertResponse certResponse;

	private CertRepMessage certRepMessage;

	private PKIMessage pkiMessage;

	protected IX509Certificate[] createCertificatePath(IX509Certificate cert,
			List<IX509Certificate> additionalCerts) {
		try {
			IArgs args = Args.create();
			// Revocation checks through CRL and OCSP are turned off, and the search does not stop
			// at an intermediate trust anchor.
			args.put("stopOnIntermediateTrustAnchor", false); //$NON-NLS-1$
			args.put("checkCRL", false); //$NON-NLS-1$
			args.put("checkOCSP", false); //$NON-NLS-1$
			ICertificatePathBuilder certPathFinder = ValidationContextFactory
					.get().createValidationContext(args)
					.getCertificatePathBuilder();
			ValidationParameters vp = new ValidationParameters();
			vp.setAdditionalCerts(new CollectionCertificateProvider(
					additionalCerts));
			IVSCertificatePath certPath = certPathFinder.buildCertificatePath(
					cert, vp);
			// With no usable path the chain falls back to the issued certificate alone, as it does
			// for any exception below.
			if (certPath == null || certPath.getCertPath() == null
					|| certPath.getCertPath().size() == 0) {
				return new IX509Certificate[] { cert };
			}
			List<?> certList = certPath.getCertPath().getPath();
			// The built path list is reversed in place before conversion, so the array comes out
			// in the opposite order to the path builder's list.
			Collections.reverse(certList);
			// An element that is not an IX509Certificate makes toArray throw, which lands in the
			// single-certificate fallback below.
			return certList.toArray(new IX509Certificate[certList.size()]);
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return new IX509Certificate[] { cert };
		}
	}

	protected List<IX509Certificate> getCaPubs(CertRepMessage message)
			throws IOException, CMPException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		Certificate[] caPubs = message.getCaPubs();
		for (int i = 0; i < caPubs.length; i++) {
			Certificate pub = caPubs[i];
			ByteArrayInputStream bais = new ByteArrayInputStream(
					pub.getDEREncoded());
			try {
				result.add(X509CertificateFactory.get().createCertificate(bais));
			} catch (CertificateException e) {
				Log.log(Level.DEBUG,
						"Skipping ca certificate: " + e.getMessage(), e);
			}
		}
		return result;
	}

	public IX509Certificate getCertificate() throws CMPException {
		try {
			IX509Certificate cert = getIssuedCertificate(getCertResponse());
			// Each call parses the certificate again and runs the hook again; nothing is cached.
			verifyIssuedCertificate(cert);
			return cert;
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

	public IX509Certificate[] getCertificatePath() throws CMPException {
		try {
			IX509Certificate cert = getCertificate();
			List<IX509Certificate> additionalCerts = new ArrayList<IX509Certificate>();
			// caPubs come first, then extraCerts, and all are handed to the path builder as extra
			// candidates.
			additionalCerts.addAll(getCaPubs(getCertRepMessage()));
			if (getPkiMessage() != null) {
				additionalCerts.addAll(getExtraCerts(getPkiMessage()));
			}
			return createCertificatePath(cert, additionalCerts);
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

	public CertRepMessage getCertRepMessage() {
		return certRepMessage;
	}

	public CertResponse getCertResponse() {
		return certResponse;
	}

	protected List<IX509Certificate> getExtraCerts(PKIMessage message)
			throws IOException, CMPException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		ASN1SequenceHolder pkiHolder = (ASN1SequenceHolder) ASN1SequenceHolder.create(message
				.toASN1Primitive());
		ASN1ValueHolder extraCerts = pkiHolder.getNextTaggedGetChild(2, 1, true);
		// If the tagged element is absent or isn't a sequence, no extra certificates are returned.
		if (extraCerts == null || !extraCerts.isSequence()) {
			return result;
		}
		for (int i = 0; i < extraCerts.size(); i++) {
			ASN1ValueHolder current = extraCerts.getChild(i);
			ByteArrayInputStream bais = new ByteArrayInputStream(current
					.toASN1Primitive().getEncoded());
			try {
				result.add(X509CertificateFactory.get().createCertificate(bais));
			} catch (CertificateException e) {
				Log.log(Level.DEBUG,
						"Skipping ca certificate: " + e.getMessage(), e);
			}
		}
		return result;
	}

	protected IX509Certificate getIssuedCertificate(CertResponse response)
			throws IOException, CMPException {
		try {
			// Each level of the response is checked in turn, so the CMPException message names the
			// first part that was missing. An empty encoding counts as missing.
			CertifiedKeyPair certKeyPair = response.getCertifiedKeyPair();
			if (certKeyPair == null) {
				throw new CMPException(
						"No CertifiedKeyPair for certificate received.");
			}
			CertOrEncCert cert = certKeyPair.getCertOrEncCert();
			if (cert == null) {
				throw new CMPException(
						"No CertOrEncCert for certificate received.");
			}
			CMPCertificate x = cert.getCertificate();
			if (x == null) {
				throw new CMPException(
						"No X509CertificateStructure for certificate received.");
			}
			byte[] encoded = x.getEncoded();
			if (encoded == null || encoded.length <= 0) {
				throw new CMPException(
						"No encoded certificate received.");
			}
			IX509Certificate result = X509CertificateFactory.get()
					.createCertificate(new ByteArrayInputStream(encoded));
			if (result == null) {
				throw new CMPException(
						"Not possbile to create certificate.");
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		}
	}

	public PKIMessage getPkiMessage() {
		return pkiMessage;
	}

	public void setCertRepMessage(CertRepMessage certRepMessage) {
		this.certRepMessage = certRepMessage;
	}

	public void setCertResponse(CertResponse certResponse) {
		this.certResponse = certResponse;
	}

	public void setPkiMessage(PKIMessage pkiMessage) {
		this.pkiMessage = pkiMessage;
	}

	/**
	 * Hook for subclasses; performs no verification by default.
	 * 
	 * @param cert
	 */
	protected void verifyIssuedCertificate(IX509Certificate cert) {
	}
}
