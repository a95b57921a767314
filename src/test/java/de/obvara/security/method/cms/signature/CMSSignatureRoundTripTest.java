package de.obvara.security.method.cms.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignedData;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.security.method.cms.validation.CMSSignatureContainerValidator;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A CMS signature built by the Basic, CAdES and Generic builder factories with a software key,
 * then validated; a changed content byte makes the validation fail.
 */
class CMSSignatureRoundTripTest {

	/** A software signer holding its certificate, as key store devices set it up. */
	static class CertificateSoftwareSigner extends SoftwareSigner {
		/**
		 * The certificate is self-signed, so the path holds only that one certificate.
		 */
		CertificateSoftwareSigner(CommonDevice device, PrivateKey key, IX509PublicKeyCertificate certificate)
				throws Exception {
			super(device, key);
			setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
		}
	}

	private static final byte[] CONTENT = "Dies ist ein signiertes Dokument.".getBytes();

	private static KeyPair keys;

	private static IX509PublicKeyCertificate certificate;

	@BeforeAll
	static void createKey() throws Exception {
		new BouncyCastleProviderInstaller().install();
		// The CMS decoders must be installed before validate parses encoded containers.
		new CMSDecodersInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer,O=Test,C=DE");
		// Validity runs from one day before now to one day after, so the signing time always falls
		// inside it.
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.TEN,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
				name, SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		certificate = CertificateTools.wrapJavaCert(new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
	}

	/**
	 * Signs with the certificate embedded, which validation relies on.
	 */
	private static CMSSignatureContainer sign(CommonCMSSignatureContainerBuilderFactory factory) throws Exception {
		return sign(factory, true);
	}

	private static CMSSignatureContainer sign(CommonCMSSignatureContainerBuilderFactory factory,
			boolean includeCertificates) throws Exception {
		SoftwareDeviceProvider provider = (SoftwareDeviceProvider) DeviceTools
				.toDeviceProvider(SoftwareDeviceProvider.class);
		// Takes the software provider's first device; this needs at least one device to exist.
		CommonDevice device = (CommonDevice) provider.listDevices(null).next();
		SoftwareSigner signer = new CertificateSoftwareSigner(device, keys.getPrivate(), certificate);
		IArgs args = Args.create();
		args.put("signer", signer);
		// The hash must be the SHA-256 of CONTENT, because the content itself is also passed and
		// both are checked against each other on validation.
		args.put(ICMSSignatureContainerBuilder.ARG_HASH,
				DigestTools.createDigester("SHA-256").digest(CONTENT).getEncoded());
		args.put(ICMSSignatureContainerBuilder.ARG_CONTENT, new ByteArrayLocator(CONTENT, "document.txt"));
		args.put(ICMSSignatureContainerBuilder.ARG_INCLUDECERTIFICATES, includeCertificates);
		ICMSSignatureContainerBuilder builder = factory.createInstance(args);
		// Blocks until the builder has finished.
		return builder.run().get();
	}

	private static IVSSignatureContainer validate(byte[] encoded) throws Exception {
		CMSSignatureContainer container = new CMSSignatureContainer(ASN1BasedTools.<CMS> create(CMS.FACTORY,
				encoded));
		// Checks only with default parameters and no trust configuration, so the result covers the
		// signature itself.
		return new CMSSignatureContainerValidator().validate(container, null, new ValidationParameters());
	}

	@Test
	void basicCadesAndGenericSignaturesValidateAndAChangedByteFails() throws Exception {
		CommonCMSSignatureContainerBuilderFactory[] factories = { CMSSignatureContainerBuilderFactoryBasic.get(),
				CMSSignatureContainerBuilderFactoryCAdES.get(), new CMSSignatureContainerBuilderFactoryGeneric() };
		for (CommonCMSSignatureContainerBuilderFactory factory : factories) {
			CMSSignatureContainer signature = sign(factory);
			byte[] encoded = signature.getBytes();

			IVSSignatureContainer state = validate(encoded);
			// Exactly one signer entry is expected per container.
			assertEquals(1, state.getEntryStates().size());
			// the signature itself; the self-signed certificate's trust is not this job's
			assertTrue(((IVSSignatureEntry) state.getEntryStates().get(0)).getSignatureState().isValid(), () -> factory + ": " + state);

			// The content is embedded in the encoding, so a byte of it can be flipped in place.
			// For example, at+3 is the 's' of "Dies", and 0x73 ^ 1 gives 0x72 'r'. The array comes
			// from a new signature in each loop, so the flip does not carry over.
			int at = indexOf(encoded, CONTENT);
			encoded[at + 3] ^= 1;
			assertFalse(((IVSSignatureEntry) validate(encoded).getEntryStates().get(0)).getSignatureState().isValid(), factory.toString());
		}
		// Only CAdES is checked for the signing-certificate and signing-time signed attributes.
		CMSSignatureEntry cades = sign(CMSSignatureContainerBuilderFactoryCAdES.get()).getEntries().get(0);
		assertNotNull(cades.getSignedAttributes().get(ISigningCertificateAttribute.OID));
		assertNotNull(cades.getSignedAttributes().get(ISigningTimeAttribute.OID));
	}

	@Test
	void signaturesWithoutEmbeddedCertificatesAreMerged() throws Exception {
		CommonCMSSignatureContainerBuilderFactory basic = CMSSignatureContainerBuilderFactoryBasic.get();
		// an existing signature file without certificates appended to a new signature, and the
		// other way round
		CMS[][] merges = { { sign(basic).getCms(), sign(basic, false).getCms() },
				{ sign(basic, false).getCms(), sign(basic).getCms() } };
		for (CMS[] merge : merges) {
			// The extender changes merge[0] in place; merge[1] supplies the signer info.
			new CMSExtender(merge[0]).addSignatures(merge[1]);
			// Parsed again from DER so the check covers the encoded form, not the in-memory model.
			SignedData merged = ASN1BasedTools.<CMS> create(CMS.FACTORY, merge[0].getDEREncoded()).getSignedData();
			assertEquals(2, merged.getSignerInfos().size());
			// Both signatures use the same certificate, so either order must end with exactly one
			// certificate.
			assertEquals(1, merged.getCertificates().size());
		}
	}

	/**
	 * Returns the first position where part starts. When part is longer than data, the loop never
	 * runs and the error is thrown.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		outer: for (int i = 0; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		// Reached when the content is not in the encoding, for example when it is not embedded.
		throw new AssertionError("content not embedded");
	}

}
