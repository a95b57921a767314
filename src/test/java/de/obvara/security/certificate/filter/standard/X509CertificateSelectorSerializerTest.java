package de.obvara.security.certificate.filter.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.reflect.ObjectCreationException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Certificate selectors written as text, as they appear in configurations: names with commas and
 * quotes survive the round trip, a broken text is rejected.
 */
class X509CertificateSelectorSerializerTest {

	/**
	 * 1024 bits keeps key generation quick; only the names and serial numbers of these
	 * certificates matter.
	 */
	private static IX509PublicKeyCertificate certificate(String name, long serial) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		X500Name x500Name = new X500Name(name);
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(x500Name, BigInteger.valueOf(serial),
				new Date(), new Date(System.currentTimeMillis() + 86400000L), x500Name,
				SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
		return CertificateTools.wrapJavaCert(new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))));
	}

	@Test
	void selectorTextSelectsTheCertificateAndBrokenTextIsRejected() throws Exception {
		// The subject has escape sequences, an escaped comma and double quotes. The serialized
		// selector text has to carry all of them without splitting or cutting the name.
		IX509PublicKeyCertificate wanted = certificate("CN=M\\u00fcller\\, Hans \"HM\",O=Test,C=DE", 12);
		// Same serial number 12 as the wanted certificate, so only the names can tell the two
		// apart.
		IX509PublicKeyCertificate other = certificate("CN=Other,O=Test,C=DE", 12);
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();

		String text = serializer.serialize(List.of(X509CertificateSelector.createFrom(wanted),
				X509CertificateSelector.createFrom(other)));
		// Two selectors written into one text must read back as exactly two, even though the first
		// name contains a comma.
		assertEquals(2, serializer.deserializeList(text).size());

		String single = serializer.serialize(X509CertificateSelector.createFrom(wanted));
		// The text of one selector, read the way configurations are read, must accept the wanted
		// certificate and refuse the other.
		IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(single);
		assertTrue(filter.accept(wanted));
		assertFalse(filter.accept(other));

		// A quoted value that is never closed must be rejected, not read up to the end of the
		// text.
		assertThrows(ObjectCreationException.class,
				() -> CertificateFilterTools.createCertificateFilter("issuer=\"CN=Unterminated"));
		// The key "owner" must likewise end in ObjectCreationException.
		assertThrows(ObjectCreationException.class,
				() -> CertificateFilterTools.createCertificateFilter("owner=\"Somebody\""));
	}

	@Test
	void usageSurvivesTheRoundTrip() throws Exception {
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setCertificateUsageFilter(
				CertificateUsageFilter.createFromName("authentication_and_encryption"));
		X509CertificateSelector read = serializer.deserialize(serializer.serialize(selector));
		// Checks a usage flag as well as the name, so the usage is really rebuilt and not just its
		// name kept.
		assertTrue(read.getCertificateUsageFilter().isX509KeyEncipherment());
		assertEquals("authentication_and_encryption", read.getCertificateUsageFilter().getName());
	}

}
