package de.obvara.security.device.pkcs11.device;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.certstore.StoresProbe;

import de.obvara.bridge.application.BridgeSession;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.security.device.DeviceTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.DigestTools;
import de.obvara.stage.security.device.session.signature.SessionDigestSignerFactory;
import de.obvara.stage.security.device.session.signature.SessionDigestSignerOpenerFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the desktop program signs with a key on a PKCS#11 token (SoftHSM2, Debian softhsm2): the
 * token library and the token are given to its PKCS#11 device provider by an instrument of the
 * user, as the descriptor of the device describes; the device's signer signs a digest. The
 * signer's licence account (signatures per minute) lets an unlicensed installation sign. The
 * session device of the program then keeps that signer in a session and signs with it as the
 * signer "Session".
 */
class Pkcs11DesktopDeviceTest {

	/**
	 * The library of the Debian softhsm2 package; softhsm2-util must also be on the PATH.
	 */
	private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";

	private static final byte[] DATA = "to be signed".getBytes(StandardCharsets.UTF_8);

	/**
	 * Runs in the program.
	 */
	public static class Job implements Runnable {
		/**
		 * Runs in the JVM that StoresProbe.run starts. It reports on stdout in fixed formats
		 * ("device: ", "signature: ", "session signer: ", "session signature: "), which the test
		 * parses.
		 */
		@Override
		public void run() {
			try {
				for (Pkcs11DeviceProvider provider : DeviceTools.lookupDeviceProviders(Pkcs11DeviceProvider.class)) {
				for (Pkcs11Device device : provider) {
					System.out.println("device: " + device.getId());
					// The DER certificate from the file named by probe.certificate identifies the
					// key to sign with.
					ISigner signer = device.createApplication(ISigner.class, Args.createNamed("signerIdentifier",
							Files.readAllBytes(Paths.get(System.getProperty("probe.certificate")))));
					((IAuthenticatedApplication) signer).authenticate().get();
					signer.signBegin().get();
					IConversation<ISignatureData> signing = signer.sign(ToBeSignedData.create(DigestTools
							.createDigester("SHA-256").digest(DATA)));
					signer.signCommit().get();
					byte[] signature = signing.get().getEncodedSignature();
					System.out.println("signature: " + HexFormat.of().formatHex(signature));
					// the session device of the program (084): the token's signer opened in a session,
					// then the signer "Session" of the signature wizard signs with it
					new BridgeSession(true).attach();
					FunctorTools.perform(SessionDigestSignerOpenerFactory.class.getName(),
							Args.createNamed("digestSigner", signer));
					// Looked up only after the opener has run with the token's signer.
					ISigner session = (ISigner) Outlet.get().lookupFactory(SessionDigestSignerFactory.ID)
							.createInstance(Args.create());
					session.signBegin().get();
					signing = session.sign(ToBeSignedData.create(DigestTools.createDigester("SHA-256").digest(DATA)));
					session.signCommit().get();
					System.out.println("session signer: " + session.getClass().getSimpleName());
					System.out.println("session signature: " + HexFormat.of().formatHex(signing.get()
							.getEncodedSignature()));
				}
				}
			} catch (Exception e) {
				// Printed to stdout, so a failure shows in the output the test uses as its
				// assertion message.
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Puts a key (PKCS#8 file) with its certificate onto the token in the slot through the JDK's
	 * PKCS#11 provider: arguments slot, key file, certificate file.
	 */
	public static class TokenWriter {
		public static void main(String[] args) throws Exception {
			// A string starting with "--" is the configuration itself, not a file name. The slot
			// selects the token initialised by the test.
			Provider pkcs11 = Security.getProvider("SunPKCS11").configure("--name=desktoptest\nlibrary=" + LIBRARY
					+ "\nslot=" + args[0] + "\n");
			KeyStore token = KeyStore.getInstance("PKCS11", pkcs11);
			// Loading with the user PIN logs in to the token; it must match the PIN given at init.
			token.load(null, "1234".toCharArray());
			// No key password, since the token login covers the key.
			token.setKeyEntry("signer", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					Files.readAllBytes(Paths.get(args[1])))), null, new Certificate[] { CertificateFactory
							.getInstance("X.509").generateCertificate(Files.newInputStream(Paths.get(args[2]))) });
		}
	}

	@TempDir
	Path home;

	static String softhsm(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "softhsm2-util";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// All output is read before waitFor, so a full pipe cannot block the tool.
		if (process.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + ": " + output);
		}
		return output;
	}

	@Test
	void signWithTokenKeyThroughTheConfiguredProvider() throws Exception {
		// At most 8 digits from nanoTime make the label distinct per run, so tokens left by
		// earlier runs are not picked up.
		String label = "desk-" + System.nanoTime() % 100000000;
		// --free takes any free slot; the slot number comes from the tool's output.
		Matcher slot = Pattern.compile("slot (\\d+)").matcher(softhsm("--init-token", "--free", "--label", label,
				"--so-pin", "12345678", "--pin", "1234"));
		assertTrue(slot.find());
		// The token is deleted in finally, even when signing fails.
		try {
			// a key with its certificate for the token
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair keys = generator.generateKeyPair();
			X500Principal name = new X500Principal("CN=Token Signer");
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
					new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
							new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
							.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
			// The private key as PKCS#8 and the certificate as DER, in the forms TokenWriter
			// reads.
			Files.write(home.resolve("signer.key"), keys.getPrivate().getEncoded());
			Files.write(home.resolve("signer.cer"), certificate.getEncoded());
			// in a JVM of its own, which does not keep the token library loaded
			Process writer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", StoresProbe.classPath(), TokenWriter.class.getName(), slot.group(1),
					home.resolve("signer.key").toString(), home.resolve("signer.cer").toString())
					.redirectErrorStream(true).start();
			String written = new String(writer.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// On failure, the writer's output is the message.
			assertTrue(writer.waitFor() == 0, written);

			Path instrument = Files.createDirectories(home.resolve("instruments/test.pkcs11"));
			// The device "token" is bound to the token by label, and its userPin must be the PIN
			// given at init.
			Files.writeString(instrument.resolve("instrument.xml"), "<instrument id='test.pkcs11'>"
					+ "<extension point='de.obvara.claptz.beans'><bean class='" + Pkcs11DeviceProvider.class.getName()
					+ "'><modules><module name='softhsm' path='" + LIBRARY + "'/></modules><devices><device"
					+ " id='token' module='softhsm' tokenLabel='" + label + "' userPin='1234'/></devices></bean>"
					+ "</extension></instrument>");
			// The JDK's PKCS#11 wrapper package is exported to classpath code. probe.itdirs points
			// at the instrument directory written above.
			String out = StoresProbe.run(home, Job.class, "--add-exports",
					"jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
					"-Dprobe.certificate=" + home.resolve("signer.cer"),
					"-Dprobe.itdirs=" + home.resolve("instruments"));
			assertTrue(out.contains("device: token"), out);
			Matcher signature = Pattern.compile("signature: ([0-9a-f]+)").matcher(out);
			assertTrue(signature.find(), out);
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(certificate.getEncoded())).getPublicKey());
			verifier.update(DATA);
			// The signature must verify over DATA with the certificate's key, which shows the
			// token key signed the digest.
			assertTrue(verifier.verify(HexFormat.of().parseHex(signature.group(1))), out);
			// the same key, through the session device's signer
			assertTrue(out.contains("session signer: SessionSigner"), out);
			signature = Pattern.compile("session signature: ([0-9a-f]+)").matcher(out);
			assertTrue(signature.find(), out);
			// initVerify resets the verifier for the second signature.
			verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(certificate.getEncoded())).getPublicKey());
			verifier.update(DATA);
			assertTrue(verifier.verify(HexFormat.of().parseHex(signature.group(1))), out);
		} finally {
			softhsm("--delete-token", "--token", label);
		}
	}
}
