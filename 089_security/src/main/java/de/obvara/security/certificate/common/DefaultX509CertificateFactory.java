/*
 * Builds the library's certificate, attribute-certificate and CRL objects from streams or JDK
 * objects. Certificate parsing first tries the JDK X.509 factory and, when that fails, replays the
 * consumed bytes plus the rest of the stream into the ASN.1 attribute-certificate parser. CRLs are
 * read as DER first and as PEM second. When the CRL parse fails and trace logging is enabled, the
 * input is rewound and hex-dumped. One CertificateFactory is created lazily and reused by each
 * public-key parse.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.crl.common.X509JDKCRL;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.ConcatInputStream;
import de.obvara.tools.stream.LogInputStream;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class DefaultX509CertificateFactory implements IX509CertificateFactory {
	private static final Logger Log = LoggerFactory
			.getLogger(DefaultX509CertificateFactory.class);

	/**
	 * Created on first use by getFactory and then reused for each public-key certificate parse.
	 */
	private CertificateFactory factory;

	public DefaultX509CertificateFactory() {
		super();
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificateFactory#createAttributeCertificate(java.io.InputStream)
	 */
	public IX509AttributeCertificate createAttributeCertificate(InputStream is)
			throws CertificateException {
		AttributeCertificate cert;
		try {
			// Any IOException from decoding is wrapped, so callers only ever see
			// CertificateException.
			cert = (AttributeCertificate) ASN1BasedTools.create(
					(ASN1Based.Factory) AttributeCertificate.FACTORY, is);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		return new X509V1AttributeCertificate(cert);
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificateFactory#createCertificate(java.io.InputStream)
	 */
	public IX509Certificate createCertificate(InputStream is)
			throws CertificateException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Bytes consumed through logIS are collected in bos, so a failed first parse can be
		// replayed from the start.
		LogInputStream logIS = new LogInputStream(is, bos);
		try {
			// Any exception here, checked or runtime, sends control to the attribute-certificate
			// fallback.
			return createPublicKeyCertificate(logIS);
		} catch (Exception e) {
			// ignore any exception, since this might be a V1 attribute
			// certificate that doesn't know X509 v3 extensions
		}
		ConcatInputStream concatIS = new ConcatInputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		concatIS.addInput(bis);
		concatIS.addInput(is);
		// The bytes already consumed are read again first, then the unread remainder of the
		// original stream, so the second parser sees the full input.
		return createAttributeCertificate(concatIS);
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificateFactory#createCRL(java.io.InputStream)
	 */
	public IX509CRL createCRL(InputStream is) throws CRLException {
		is = new BufferedInputStream(is);
		// The mark covers the whole stream, so the trace dump below can reset to the very first
		// byte.
		is.mark(Integer.MAX_VALUE);
		try {
			return new X509CRL(createBcCertificateList(is));
		} catch (CRLException ex) {
			if (Log.isEnabledForLevel(Level.TRACE)) {
				// Reading is attempted only when tracing is on, since the dump re-reads the entire
				// input into memory.
				StreamTools.reset(is);
				try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
					byte[] b = new byte[100000];
					int bytesRead = is.read(b);
					while (bytesRead != -1) {
						outputStream.write(b, 0, bytesRead);
						bytesRead = is.read(b);
					}
					byte[] bytes = outputStream.toByteArray();
					if (bytes.length > 0) {
						Log.trace(
								"error reading crl {}",
								HexTools.bytesToHexDump(bytes, 0,
										bytes.length, 8, 2, true, true));
					}
				} catch (IOException ex2) {
					// ignore
				}
			}
			// The original parse error is always rethrown after any logging.
			throw ex;
		}
	}

	protected CertificateList createBcCertificateList(InputStream inputStream)
			throws CRLException {

		BufferedInputStream bufferedStream = new BufferedInputStream(
				inputStream);
		// A separate mark on this inner buffer lets the PEM attempt start again from the beginning
		// after a failed DER read.
		bufferedStream.mark(Integer.MAX_VALUE);
		try {
			try {
				ASN1InputStream asn1In = new ASN1InputStream(bufferedStream);
				ASN1Primitive asn1Object = asn1In.readObject();
				if (asn1Object == null) {
					// Empty input (no ASN.1 object at all) is reported as a CRL error instead of
					// being passed on to getInstance.
					throw new CRLException("empty CRL");
				}
				return CertificateList.getInstance(asn1Object);
			} catch (IOException e) {
				// looks like a PEM file?
				StreamTools.reset(bufferedStream);
				// The stream is now decoded as text and read as one PEM block; the block's decoded
				// content must be a DER CertificateList.
				PemReader pemReader = new PemReader(new InputStreamReader(
						bufferedStream));
				try {
					PemObject pemObject = pemReader.readPemObject();
					if (pemObject == null) {
						throw new CRLException("unparseable CRL");
					}
					return CertificateList.getInstance(pemObject.getContent());
				} catch (IllegalArgumentException | IOException ex) {
					throw new CRLException(ex);
				}
			}
		} catch (IllegalArgumentException ex) {
			// Structure errors thrown by CertificateList.getInstance on the DER path become
			// CRLException here.
			throw new CRLException(ex);
		}
	}

	public IX509CRL createCRL(java.security.cert.X509CRL crl) {
		if (crl == null) {
			return null;
		}
		try {
			// Re-encodes the JDK CRL and parses it with the library's own reader; if that fails,
			// it wraps the JDK object instead of failing.
			ByteArrayInputStream is = new ByteArrayInputStream(crl.getEncoded());
			return createCRL(is);
		} catch (CRLException e) {
			return new X509JDKCRL(crl);
		}
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificateFactory#createPublicKeyCertificate(java.io.InputStream)
	 */
	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream is)
			throws CertificateException {
		CertificateFactory cf = getFactory();
		try {
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(is);
			// A null result from the factory is turned into an exception, so the method never
			// returns null for stream input.
			if (cert == null) {
				throw new CertificateException("Error parsing certificate");
			}
			return new X509V3PublicKeyCertificate(cert);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			// A CertificateException passes through unchanged, and any other exception type is
			// wrapped in one.
			throw new CertificateException(e);
		}
	}

	/**
	 * @see de.obvara.security.certificate.IX509CertificateFactory#createPublicKeyCertificate(X509Certificate)
	 */
	public IX509PublicKeyCertificate createPublicKeyCertificate(
			X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		return new X509V3PublicKeyCertificate(certificate);
	}

	protected CertificateFactory getFactory() throws CertificateException {
		if (factory == null) {
			try {
				// Prefers the provider registered as "BC"; if it is not installed, falls back to
				// the default provider. Other errors propagate.
				factory = CertificateFactory.getInstance("X509", "BC");
			} catch (NoSuchProviderException e) {
				factory = CertificateFactory.getInstance("X509");
			}
		}
		return factory;
	}

}
