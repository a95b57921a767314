package de.obvara.tools.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check: where licences are loaded from, that nothing is authorized without a
 * licence, and that a licence signed with a key the code does not trust is refused.
 */
class LicenseCheckTest {

	private static final String PRODUCT = "de.obvara.test.product";

	private final LicenseEnvironment environment = LicenseEnvironment.get();

	@BeforeEach
	void mainProduct() {
		// LicenseEnvironment.get() is shared, so it is reset before and after each test to start
		// with no licences and only this main product.
		environment.reset();
		LicenseProduct product = new LicenseProduct();
		product.setId(PRODUCT);
		product.setVersion("1.0");
		product.setMain(true);
		product.install();
	}

	@AfterEach
	void resetEnvironment() {
		environment.reset();
	}

	/**
	 * A licence granting everything, signed with a key pair made here and trusted nowhere.
	 */
	private static byte[] forgedLicence(String owner) throws Exception {
		// This licence has no key and is loaded only to compute the hash that the signature must
		// cover.
		License unsigned = LicenseTools.loadLicense(new ByteArrayLocator(
				licenceXml(owner, null).getBytes(StandardCharsets.UTF_8), "unsigned.lic")).get(0);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair throwaway = generator.generateKeyPair();
		// The hash is encrypted with the throwaway private key, which LicenseTools.decrypt
		// reverses with the public key, as the assertion below shows.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, throwaway.getPrivate());
		byte[] signature = cipher.doFinal(unsigned.createHash());
		License forged = LicenseTools.loadLicense(new ByteArrayLocator(
				licenceXml(owner, Base64.getEncoder().encodeToString(signature))
						.getBytes(StandardCharsets.UTF_8), "forged.lic")).get(0);
		// the signature is sound, only made with the wrong key
		assertArrayEquals(forged.createHash(), LicenseTools.decrypt(forged.getKey(), throwaway.getPublic()));
		return licenceXml(owner, Base64.getEncoder().encodeToString(signature))
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String licenceXml(String owner, String key) {
		// owner comes back through getOwnerKey. When key is null the attribute is left out, which
		// gives an unsigned licence.
		return "<licenses><license productid=\"" + PRODUCT + "\" productversion=\"1.0\""
				+ " type=\"full\" quantity=\"1\" owner=\"" + owner + "\""
				+ (key == null ? "" : " key=\"" + key + "\"") + ">"
				+ "<property name=\"bundle\" value=\"professional\"/>"
				+ "<property name=\"account_sign\" value=\"100:absolute\"/>"
				+ "</license></licenses>";
	}

	@Test
	void licencesAreLoadedFromTheConfiguredPlaces(@TempDir Path dir) throws Exception {
		Path licenses = Files.createDirectories(dir.resolve("licenses"));
		Files.write(licenses.resolve("a.lic"), forgedLicence("a"));
		// A file whose name starts with a dot is skipped, so only owner a is expected.
		Files.write(licenses.resolve(".b.lic"), forgedLicence("b"));
		LicenseLoader byPath = new LicenseLoader();
		byPath.setLicenseRepository(environment.createLicenseRepository());
		// setPath is given dir while the files sit in its licenses subfolder, and a.lic is still
		// found.
		byPath.setPath(dir.toFile());
		byPath.install();
		assertEquals(List.of("a"), byPath.getLicenseRepository().getLicenses().stream()
				.map(License::getOwnerKey).toList());

		File single = dir.resolve("c.lic").toFile();
		Files.write(single.toPath(), forgedLicence("c"));
		LicenseLoader byLocation = new LicenseLoader();
		byLocation.setLicenseRepository(environment.createLicenseRepository());
		// setLocation names a single licence file instead of a folder.
		byLocation.setLocation(single.getPath());
		byLocation.install();
		assertEquals(List.of("c"), byLocation.getLicenseRepository().getLicenses().stream()
				.map(License::getOwnerKey).toList());
	}

	@Test
	void withoutLicenceNothingIsAuthorized() {
		assertTrue(environment.getLicenses().isEmpty());
		assertFalse(environment.isAuthorized());
		assertFalse(environment.isAuthorizedBasic());
		// Withdrawing a counted property fails with LicenseException when no licence grants it.
		assertThrows(LicenseException.class, () -> environment.withdraw("account_sign", 1));
	}

	@Test
	void forgedLicenceIsRefused() throws Exception {
		LicenseRepository repository = environment.createLicenseRepository();
		License forged = LicenseTools.loadLicense(new ByteArrayLocator(forgedLicence("x"), "forged.lic")).get(0);
		// addLicense accepts the licence despite the wrong key; it is refused only when its state
		// is checked.
		assertTrue(repository.addLicense(forged));
		environment.attachLicenseRepository(repository);
		try {
			// The signature holds for the throwaway key but not for any key the code trusts, so
			// the state is INVALID and nothing is authorized.
			assertFalse(forged.isValidSignature());
			assertEquals(EnumLicenseState.INVALID, forged.getState(environment.getLicenseProduct()));
			assertFalse(environment.isAuthorized());
			assertFalse(environment.isAuthorizedProfessional());
			assertTrue(environment.getLicensesAuthorizedGlobal().isEmpty());
			assertThrows(LicenseException.class, () -> environment.withdraw("account_sign", 1));
		} finally {
			// Detached in finally so the forged licence never stays attached after an assertion
			// fails.
			environment.detachLicenseRepository();
		}
	}

	@Test
	void unreadableLicenceFilesAreReportedAsLicenseException() {
		// A wrong root element, truncated XML and a missing file must all surface as
		// LicenseException, not as parser or I/O errors.
		assertThrows(LicenseException.class, () -> LicenseTools.loadLicense(
				new ByteArrayLocator("<licence/>".getBytes(StandardCharsets.UTF_8), "wrong-root.lic")));
		assertThrows(LicenseException.class, () -> LicenseTools.loadLicense(
				new ByteArrayLocator("<licenses><license".getBytes(StandardCharsets.UTF_8), "broken.lic")));
		assertThrows(LicenseException.class, () -> LicenseTools.loadLicense(
				new FileLocator(new File("does-not-exist.lic"))));
	}
}
