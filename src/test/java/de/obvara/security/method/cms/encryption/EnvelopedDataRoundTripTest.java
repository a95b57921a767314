package de.obvara.security.method.cms.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.method.cms.decryption.PKCS7EnvelopedDataDecoder;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CMS enveloped data for an RSA and an EC (ECDH) recipient: each recipient decrypts the content
 * with its own key from a key store; a stranger can not.
 */
class EnvelopedDataRoundTripTest {

	/**
	 * The round trip compares raw bytes, so the default charset of getBytes affects both sides
	 * equally.
	 */
	private static final byte[] CONTENT = "vertraulicher Inhalt".getBytes();

	/** A recipient: its key store holding the private key and its certificate. */
	static class Recipient {
		final KeyStore keyStore;

		final IX509PublicKeyCertificate certificate;

		/**
		 * Builds a self-signed certificate and a PKCS12 key store holding the matching private
		 * key. Each call makes a fresh key, so two recipients never share a key even when their
		 * names match.
		 */
		Recipient(String algorithm, String name) throws Exception {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
			if ("EC".equals(algorithm)) {
				// ECDH needs the recipient key on a named curve; every other algorithm gets a
				// 2048-bit key, which assumes RSA.
				generator.initialize(new ECGenParameterSpec("secp256r1"));
			} else {
				generator.initialize(2048);
			}
			KeyPair keys = generator.generateKeyPair();
			X500Name subject = new X500Name("CN=" + name + ",O=Test,C=DE");
			// All recipients share serial 7 and differ only by name. Validity runs from one day
			// before now to one day after (86400000 ms = 24 h), so small clock differences do not
			// matter.
			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject, BigInteger.valueOf(7),
					new Date(System.currentTimeMillis() - 86400000L),
					new Date(System.currentTimeMillis() + 86400000L), subject,
					SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
			// The certificate is signed with its own key, so the signature algorithm must follow
			// the key type.
			String signatureAlgorithm = "EC".equals(algorithm) ? "SHA256withECDSA" : "SHA256withRSA";
			X509Certificate javaCert = new JcaX509CertificateConverter().getCertificate(
					builder.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keys.getPrivate())));
			keyStore = KeyStore.getInstance("PKCS12");
			// Loading with null makes an empty store. setKeyEntry throws on a key store that was
			// never loaded.
			keyStore.load(null, null);
			// The password here must equal the decryptorPassword given in decrypt.
			keyStore.setKeyEntry("key", keys.getPrivate(), "secret".toCharArray(), new Certificate[] { javaCert });
			certificate = CertificateTools.wrapJavaCert(javaCert);
		}

		/**
		 * Decrypts with this recipient's key store and certificate. A recipient whose certificate
		 * is not in the envelope ends in SecurityApplicationException.
		 */
		byte[] decrypt(byte[] envelope) throws Exception {
			IDevice device = DeviceTools.detectDevice(certificate);
			IArgs args = Args.create();
			args.put("decryptorStore", keyStore);
			args.put("decryptorIdentifier", certificate);
			args.put("decryptorPassword", "secret");
			IDecryptor decryptor = (IDecryptor) device.createApplication(IDecryptor.class.getName(), args);
			((IAuthenticatedApplication) decryptor).authenticate().get();
			PKCS7EnvelopedDataDecoder decoder = new PKCS7EnvelopedDataDecoder();
			decoder.setDecryptor(decryptor);
			// An empty target that the decoder fills with the plain content.
			ByteArrayLocator result = new ByteArrayLocator(new byte[0], "plain.txt");
			decoder.decrypt(new ByteArrayLocator(envelope, "envelope.p7m"), result);
			return LocatorTools.getBytes(result);
		}
	}

	private static Recipient rsa;

	private static Recipient ec;

	@BeforeAll
	static void createRecipients() throws Exception {
		// The provider is installed before the device provider and any recipient are created.
		new BouncyCastleProviderInstaller().install();
		// the key store device as configured for an application: one device
		CommonDeviceProvider<?> provider = (CommonDeviceProvider<?>) DeviceTools
				.toDeviceProvider("de.obvara.security.device.keystore.device.KeystoreDeviceProvider");
		provider.configure(ElementFactory.get().parse(new StringReader(
				"<provider><devices><device id=\"test\"/></devices></provider>")).getRootElement());
		// Registered once for the whole class, before any recipient decrypts.
		DeviceProviderRegistry.get().registerDeviceProvider(provider);
		rsa = new Recipient("RSA", "RSA Recipient");
		ec = new Recipient("EC", "EC Recipient");
	}

	@Test
	void rsaAndEcRecipientsDecryptAndAStrangerCannot() throws Exception {
		PKCS7EnvelopedDataEncoder encoder = new PKCS7EnvelopedDataEncoder();
		// One envelope for both recipients, so each must find its own recipient info among two.
		encoder.setRecipients(java.util.List.of(rsa.certificate, ec.certificate));
		ByteArrayLocator target = new ByteArrayLocator(new byte[0], "envelope.p7m");
		encoder.encrypt(new ByteArrayLocator(CONTENT, "plain.txt"), target);
		byte[] envelope = LocatorTools.getBytes(target);

		assertArrayEquals(CONTENT, rsa.decrypt(envelope));
		assertArrayEquals(CONTENT, ec.decrypt(envelope));

		// A fresh RSA key that the envelope was not made for.
		Recipient stranger = new Recipient("RSA", "Stranger");
		assertThrows(SecurityApplicationException.class, () -> stranger.decrypt(envelope));
	}

}
