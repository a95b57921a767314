package de.obvara.security.audit.v2.table;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.audit.v2.core.AuditException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.table.TableColumn;
import de.obvara.tools.table.TableType;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * An audit log processor with its own logger, serialized and loaded again; the timestamp seal of
 * the service audit log.
 */
class TableProcessorAuditLogTest {

	@Test
	void reloadedProcessorWritesToItsConfiguredLogger() throws Exception {
		TableProcessorAuditLog<Object> written = new TableProcessorAuditLog<>();
		written.setLogger("payments");
		IElement element = ElementTools.parseElement("<auditLog/>");
		written.serialize(element);

		Logger logger = (Logger) LoggerFactory.getLogger("audit.payments");
		ListAppender<ILoggingEvent> appender = new ListAppender<>();
		appender.start();
		logger.addAppender(appender);
		try {
			TableProcessorAuditLog<Object> loaded = new TableProcessorAuditLog<>();
			loaded.configure(element);
			TableType type = new TableType();
			type.setId("payments");
			type.addColumn(new TableColumn("amount"));
			loaded.open(type);
			loaded.close();
			assertFalse(appender.list.isEmpty());
		} finally {
			logger.detachAppender(appender);
		}
	}

	@Test
	void timestampSealFromAnUntrustedSignerIsRejected() throws Exception {
		// a timestamp token over the audit digest, made with a key and certificate of its own
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Own TSA");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name,
				keys.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509Certificate certificate = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4"));
		tokens.addCertificates(new JcaCertStore(List.of(certificate)));
		IDigest digest = DigestTools.createDigester("SHA-256").digest("audit records".getBytes());
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		request.setCertReq(true);
		byte[] token = tokens.generate(request.generate(TSPAlgorithms.SHA256, digest.getBytes()), BigInteger.ONE,
				new Date()).getEncoded();

		de.obvara.security.audit.TableProcessorAuditLog log = new de.obvara.security.audit.TableProcessorAuditLog();
		log.setTimestampDevice("audit");
		assertThrows(AuditException.class, () -> log.getSignatureProvider()
				.validate(Map.of("timestamp", Base64.getEncoder().encodeToString(token)), digest));
	}
}
