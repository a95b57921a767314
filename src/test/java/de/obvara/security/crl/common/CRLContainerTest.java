package de.obvara.security.crl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificateList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A stored CRL library: a CRL is updated from its HTTP location, saved and loaded again; a CRL
 * without location can not be updated.
 */
class CRLContainerTest {

	@Test
	void updatedCrlIsSavedAndLoadedAgain(@TempDir Path dir) throws Exception {
		new BouncyCastleProviderInstaller().install();
		try (TestPki pki = new TestPki()) {
			// Issued as revoked, so the CRL served at /ca.crl has exactly one entry, which is
			// asserted after loading.
			pki.issue("Revoked", true);
			CRLContainer container = CRLContainer.createNew(new FileLocator(dir.toFile()));
			ICRL crl = container.createCRL("Test Root CA");
			crl.getAccessInfos().add(RemoteAccessTools.createAccessInfo(pki.getUrl("/ca.crl")));
			IUpdateResult result = crl.update();
			assertTrue(result.isSuccessful(), result::getErrorMessage);
			// A CRL with no name and no access info cannot be updated, but it stays in the
			// container. So the loaded container holds two CRLs, the second under "default", with
			// no CRL data but with its own directory.
			IUpdateResult noLocation = container.createCRL(null).update();
			assertFalse(noLocation.isSuccessful());
			assertNotNull(noLocation.getErrorMessage());
			container.save();

			// A fresh container on the same directory, so every assertion below checks what went
			// through save and load.
			CRLContainer loaded = CRLContainer.createFromLocator(new FileLocator(dir.toFile()));
			assertEquals(2, loaded.getCRLs().size());
			ICRL loadedCrl = loaded.getCRL("Test Root CA");
			assertEquals(pki.getUrl("/ca.crl"), RemoteAccessTools.getUrl(loadedCrl.getAccessInfos().get(0)));
			assertEquals(pki.caCert.getSubjectX500Principal(), loadedCrl.getIssuers()[0]);
			assertEquals(1, loadedCrl.getX509CRL().getRevokedCertificates().size());
			assertNull(loaded.getCRL("default").getX509CRL());
			assertTrue(new File(dir.toFile(), "default").isDirectory());
		}
	}

	/**
	 * The entries are found by issuer and serial; an issuer name that equals the CRL issuer in
	 * another letter case is the same issuer.
	 */
	@Test
	void revokedEntryIsFoundForTheIssuerNameInAnotherCase() throws Exception {
		new BouncyCastleProviderInstaller().install();
		try (TestPki pki = new TestPki()) {
			BigInteger serial = pki.issue("Revoked", true).getSerialNumber();
			X509CRL crl = new X509CRL(CertificateList.getInstance(pki.createCrl().getEncoded()));
			assertNotNull(crl.getRevokedCertificate(pki.caCert.getSubjectX500Principal(), serial));
			// The CA's name in other letter case; the lookup must match issuer names regardless of
			// case.
			assertNotNull(crl.getRevokedCertificate(new X500Principal(new X500Name("CN=test root ca,O=test,C=de").getEncoded()), serial));
		}
	}

}
