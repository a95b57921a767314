/*
 * Reads validation material out of an IArgs object. The list entries "certificates", "crls" and
 * "ocspResponses" each hold Base64 strings, which are decoded and parsed into certificate, CRL or
 * OCSP response objects. Each getter returns a lazy stream, so decoding and parsing happen only
 * while the stream is consumed. A missing entry yields an empty stream. Failures therefore surface
 * at consumption time, not when the getter is called.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * An IExtendedValidationData implementation based on a serialization provided
 * by an args object.
 * 
 */
public class ArgsValidationData implements IExtendedValidationData {

	private IArgs args;

	public ArgsValidationData(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		// With null as the default, an absent key can be told apart from a present list and is
		// mapped to an empty stream.
		List<String> certificates = ArgTools.getList(args, "certificates", null);
		if (certificates == null) {
			return Stream.empty();
		}
		// The basic Base64 decoder throws IllegalArgumentException on malformed text. The checked
		// CertificateException is wrapped in a RuntimeException because a lambda passed to map
		// cannot throw checked exceptions.
		return certificates.stream().map(Base64.getDecoder()::decode).map(value -> {

			try {
				return X509CertificateFactory.get().createPublicKeyCertificate(value);
			} catch (CertificateException e) {
				throw new RuntimeException(e);
			}

		});
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		List<String> crls = ArgTools.getList(args, "crls", null);
		if (crls == null) {
			return Stream.empty();
		}
		return crls.stream().map(s -> Base64.getDecoder().decode(s)).map(value -> {
			try {
				// A separate byte stream is opened for each entry and closed by try-with-resources
				// once the CRL has been created from it.
				try (InputStream is = new ByteArrayInputStream(value)) {
					return X509CertificateFactory.get().createCRL(is);
				}
			} catch (IOException | CRLException e) {
				// IOException and CRLException are both wrapped unchecked, for the same reason as
				// in getCertificates.
				throw new RuntimeException(e);
			}

		});
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		List<String> ocspResponses = ArgTools.getList(args, "ocspResponses", null);
		if (ocspResponses == null) {
			return Stream.empty();
		}
		// Each decoded entry is parsed directly as a BasicOCSPResponse structure and wrapped
		// twice. Nothing is caught here, so any exception from the BouncyCastle parsing propagates
		// as it is.
		return ocspResponses.stream().map(s -> Base64.getDecoder().decode(s))
				.map(value -> new OCSPResponse(new BasicOCSPResp(BasicOCSPResponse.getInstance(value))));
	}

}
