package de.obvara.security.device.pkcs11.device;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.ModuleRegistry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A digest signed by a key on a SoftHSM2 token (Debian softhsm2), through the PKCS#11 device
 * provider, its device and the signer it creates; once with an RSA key and once with an EC key.
 */
class Pkcs11DeviceSigningTest {

	private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

	/**
	 * Static and fixed per run, so setUp and tearDown name the same token. At most 8 digits from
	 * nanoTime keep it distinct from earlier runs.
	 */
	private static final String LABEL = "qa-" + System.nanoTime() % 100000000;

	private static final String PIN = "1234";

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	private static ModuleRegistry registry;

	private static Pkcs11DeviceProvider provider;

	private static Pkcs11Device device;

	private static X509Certificate rsaCertificate;

	private static X509Certificate ecCertificate;

	@BeforeAll
	static void setUp() throws Exception {
		// --free takes any free slot; the slot is found again by label below.
		softhsm("--init-token", "--free", "--label", LABEL, "--so-pin", "12345678", "--pin", PIN);
		registry = new ModuleRegistry();
		registry.registerModule("softhsm", Path.of(LIBRARY));

		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		KeyPair rsaKeys = rsa.generateKeyPair();
		rsaCertificate = certificate(rsaKeys, "SHA256withRSA");
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair ecKeys = ec.generateKeyPair();
		ecCertificate = certificate(ecKeys, "SHA256withECDSA");

		// the keys and their certificates go onto the token in a session of the test's own
		Module module = registry.getModule("softhsm");
		Slot slot = null;
		// Only slots with a token present. Token labels are padded with spaces, hence the trim.
		for (Slot candidate : module.getSlotList(true)) {
			if (LABEL.equals(candidate.getToken().getTokenInfo().getLabel().trim())) {
				slot = candidate;
			}
		}
		// A read-write session, needed to create objects on the token.
		Session session = slot.getToken().openSession(true, true, null, null);
		try {
			// A user login with the PIN given at init; private objects cannot be created without
			// it.
			session.login(true, PIN.toCharArray());
			RSAPrivateCrtKey rsaPrivate = (RSAPrivateCrtKey) rsaKeys.getPrivate();
			RSAPrivateKey rsaKey = new RSAPrivateKey();
			// Only modulus and exponents are set; the values must be unsigned big-endian bytes.
			rsaKey.getModulus().setByteArrayValue(unsigned(rsaPrivate.getModulus()));
			rsaKey.getPublicExponent().setByteArrayValue(unsigned(rsaPrivate.getPublicExponent()));
			rsaKey.getPrivateExponent().setByteArrayValue(unsigned(rsaPrivate.getPrivateExponent()));
			// Key and certificate share an ID; 1 here and 2 for EC keep each certificate paired
			// with its own key.
			store(session, rsaKey, new byte[] { 1 }, rsaCertificate);
			iaik.pkcs.pkcs11.objects.ECPrivateKey ecKey = new iaik.pkcs.pkcs11.objects.ECPrivateKey();
			// The curve parameters as a DER object identifier; they must name the same curve as
			// the ECGenParameterSpec above.
			ecKey.getEcdsaParams().setByteArrayValue(new ASN1ObjectIdentifier("1.2.840.10045.3.1.7").getEncoded());
			ecKey.getValue().setByteArrayValue(unsigned(((ECPrivateKey) ecKeys.getPrivate()).getS()));
			store(session, ecKey, new byte[] { 2 }, ecCertificate);
		} finally {
			// The objects are token objects, so they stay after the session is closed.
			session.closeSession();
		}

		provider = new Pkcs11DeviceProvider();
		provider.setModuleRegistry(registry);
		provider.init();
		device = provider.createInstance(Args.createNamed("id", "qa", Pkcs11Device.ARG_MODULE, "softhsm",
				Pkcs11Device.ARG_TOKEN_LABEL, LABEL, Pkcs11Device.ARG_USER_PIN, PIN));
	}

	@AfterAll
	static void tearDown() throws Exception {
		// @AfterAll runs even if setUp failed midway, hence the null checks.
		if (provider != null) {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
		}
		if (registry != null) {
			registry.unregisterModule("softhsm");
		}
		softhsm("--delete-token", "--token", LABEL);
	}

	@Test
	void signWithRsaKeyOnToken() throws Exception {
		assertTrue(verify("SHA256withRSA", rsaCertificate, sign(rsaCertificate)));
	}

	/**
	 * EC keys come from the wrapper as its ECPrivateKey; the signer must still be an ECDSA one.
	 */
	@Test
	void signWithEcKeyOnToken() throws Exception {
		assertTrue(verify("SHA256withECDSA", ecCertificate, sign(ecCertificate)));
	}

	/**
	 * A refused PIN leaves no session behind: the next acquire logs in again and is refused too.
	 */
	@Test
	void wrongPinIsRefusedOnEveryAcquire() throws Exception {
		Pkcs11Device wrong = provider.createInstance(Args.createNamed("id", "wrongpin",
				Pkcs11Device.ARG_MODULE, "softhsm", Pkcs11Device.ARG_TOKEN_LABEL, LABEL,
				Pkcs11Device.ARG_USER_PIN, "4321"));
		// The second call must fail as well, which shows the refused login left no session to
		// reuse.
		assertThrows(Pkcs11Exception.class, wrong::acquireSession);
		assertThrows(Pkcs11Exception.class, wrong::acquireSession);
	}

	private static byte[] sign(X509Certificate certificate) throws Exception {
		ISigner signer = device.createApplication(ISigner.class,
				Args.createNamed("signerIdentifier", certificate.getEncoded()));
		((IAuthenticatedApplication) signer).authenticate().get();
		signer.signBegin().get();
		IConversation<ISignatureData> signature = signer
				.sign(ToBeSignedData.create(DigestTools.createDigester("SHA-256").digest(DATA)));
		signer.signCommit().get();
		return signature.get().getEncodedSignature();
	}

	private static boolean verify(String algorithm, X509Certificate certificate, byte[] signature)
			throws Exception {
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(certificate.getPublicKey());
		verifier.update(DATA);
		return verifier.verify(signature);
	}

	private static void store(Session session, PrivateKey key, byte[] id, X509Certificate certificate)
			throws Exception {
		// Token makes the key persistent, private requires a login to use it, and sign allows
		// signing.
		key.getToken().setBooleanValue(Boolean.TRUE);
		key.getPrivate().setBooleanValue(Boolean.TRUE);
		key.getSign().setBooleanValue(Boolean.TRUE);
		key.getId().setByteArrayValue(id);
		session.createObject(key);
		X509PublicKeyCertificate object = new X509PublicKeyCertificate();
		object.getToken().setBooleanValue(Boolean.TRUE);
		object.getId().setByteArrayValue(id);
		object.getSubject().setByteArrayValue(certificate.getSubjectX500Principal().getEncoded());
		object.getValue().setByteArrayValue(certificate.getEncoded());
		session.createObject(object);
	}

	private static X509Certificate certificate(KeyPair keys, String algorithm) throws Exception {
		X500Name name = new X500Name("CN=PKCS11 Signer " + algorithm);
		Date now = new Date();
		// The mask keeps the serial non-negative and at most 65535.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(algorithm.hashCode() & 0xffff),
				new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000), name, keys.getPublic());
		return new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).build(keys.getPrivate())));
	}

	/**
	 * toByteArray is two's complement and adds a leading zero byte when the top bit is set. For
	 * example, a 2048-bit modulus gives 257 bytes and 256 after dropping it. Zero gives an empty
	 * array.
	 */
	private static byte[] unsigned(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	private static void softhsm(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "softhsm2-util";
		System.arraycopy(args, 0, command, 1, args.length);
		// Output and errors are merged and read fully before waitFor. A non-zero exit throws with
		// the command and its output.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + ": " + output);
		}
	}

}
