package de.obvara.security.device.software.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.digest.DigestTools;
import de.obvara.security.jca.device.DeviceJCAProvider;
import de.obvara.security.jca.device.DeviceSignerPrivateKey;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A digest signed by the software device, found through the device provider registry, in
 * an ISigner conversation and through the JCA provider of the devices.
 */
class DeviceSigningTest {

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	/**
	 * Set once in setUp and read by SignerFactory, which creates signers on demand, so it must be
	 * assigned before any signer is created.
	 */
	private static KeyCertificatePair identity;

	/**
	 * The signer application the software device offers in this test.
	 */
	public static class SignerFactory
			extends CommonSecurityApplicationFactory<SoftwareDevice, SoftwareSigner> {

		@Override
		protected SoftwareSigner basicCreateApp(IArgs args)
				throws de.obvara.tools.reflect.ObjectCreationException {
			// Every signer this factory makes signs with the test key, whatever the args carry.
			return new SoftwareSigner(getDevice(args), identity.getPrivateKey());
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		new BouncyCastleProviderInstaller().install();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName("Device Signer");
		creator.setSerialNumber(BigInteger.ONE);
		// Valid from one minute back to one day ahead (86400000 ms = 24 h), so small clock
		// differences do not make the certificate not yet valid.
		creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
		identity = creator.createEntity();
	}

	private static boolean verify(byte[] signature) throws Exception {
		// SHA256withRSA hashes DATA itself, so this checks both the digest signed in the
		// conversation and the JCA signature.
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(identity.getCertificate().getPublicKey());
		verifier.update(DATA);
		return verifier.verify(signature);
	}

	@Test
	void signDigestThroughSoftwareDevice() throws Exception {
		// a fresh provider, registered by its init under the id "software"
		for (IDeviceProvider<?> registered : DeviceProviderRegistry.get().getDeviceProviders()) {
			if ("software".equals(registered.getId())) {
				DeviceProviderRegistry.get().unregisterDeviceProvider(registered);
			}
		}
		SoftwareDeviceProvider created = new SoftwareDeviceProvider();
		created.init();
		IDeviceProvider<?> provider = DeviceProviderRegistry.get().lookupDeviceProvider("software");
		assertSame(created, provider);
		// The provider is expected to list at least one device; next() fails otherwise.
		SoftwareDevice device = (SoftwareDevice) provider.listDevices(null).next();

		// the ISigner conversation
		SoftwareSigner signer = new SoftwareSigner(device, identity.getPrivateKey());
		// The conversation is begun before sign and committed after it; the commit gathers the
		// signatures of this conversation, here exactly one.
		signer.signBegin().get();
		IConversation<ISignatureData> signature = signer
				.sign(ToBeSignedData.create(DigestTools.createDigester("SHA-256").digest(DATA)));
		ISignatureDataList signatures = signer.signCommit().get();
		assertEquals(1, signatures.getSignatures().size());
		assertTrue(verify(signature.get().getEncodedSignature()));
		// One sign call in the conversation counts as one use.
		assertEquals(1, signer.getUseCount());

		// the same device as JCA signature provider
		SignerFactory factory = new SignerFactory();
		factory.setType(ISigner.class);
		factory.setDeviceProvider(created);
		// The factory is added as the provider's ISigner application before the JCA key is used,
		// so the device can offer a signer on the test key.
		created.getApplicationDescriptors().add(factory);
		IX509PublicKeyCertificate certificate = identity.getCertificate();
		IDevice signerDevice = device;
		CommonX509Principal principal = new CommonX509Principal(signerDevice, certificate, "me") {
		};
		IArgs signerArgs = Args.create();
		DeviceSignerPrivateKey key = DeviceSignerPrivateKey.create(signerDevice, signerArgs,
				principal);
		Signature jca = Signature.getInstance("SHA256withRSA", new DeviceJCAProvider());
		jca.initSign(key);
		jca.update(DATA);
		assertTrue(verify(jca.sign()));
	}

}
