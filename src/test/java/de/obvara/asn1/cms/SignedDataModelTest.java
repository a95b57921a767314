package de.obvara.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.crl.CertificateList;
import de.obvara.asn1.x509.crl.TBSCertList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.OriginatorInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads CMS SignedData and X.509 certificates made with BouncyCastle into the holder model and
 * writes them back.
 */
class SignedDataModelTest {

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private static final String DATA = "1.2.840.113549.1.7.1";

	private static final byte[] CONTENT = "hello model".getBytes();

	private static KeyPair keyPair;

	private static X509CertificateHolder certificate;

	private static byte[] signedData;

	@BeforeAll
	static void createSignedData() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Model Test,O=Test");
		Date now = new Date();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC)
				.build(keyPair.getPrivate());
		certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711), now,
				new Date(now.getTime() + 86400000L), name, keyPair.getPublic()).build(signer);

		CMSSignedDataGenerator cmsGenerator = new CMSSignedDataGenerator();
		cmsGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer,
						certificate));
		cmsGenerator.addCertificate(certificate);
		signedData = cmsGenerator.generate(new CMSProcessableByteArray(CONTENT), true)
				.getEncoded("DER");
	}

	@Test
	void readsWritesBackAndReencodesChanges() throws Exception {
		CMS cms = ASN1BasedTools.create(CMS.FACTORY, signedData);
		assertArrayEquals(signedData, cms.getDEREncoded());

		SignedData content = cms.getSignedData();
		assertEquals(1, content.getSignerInfos().size());
		SignerInfo signerInfo = content.getSignerInfos().get(0);
		assertEquals("2.16.840.1.101.3.4.2.1", signerInfo.getDigestAlgorithm().getAlgorithm());
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(CONTENT),
				signedAttrs.getMessageDigestAttribut().getMessageDigest());
		assertEquals(DATA, signedAttrs.getContentType().getContentType().getIdentifier());
		SignerInformation bcSigner = new CMSSignedData(signedData).getSignerInfos().iterator().next();
		assertArrayEquals(bcSigner.getEncodedSignedAttributes(), signedAttrs.derSetEncoded());
		assertArrayEquals(bcSigner.getSignature(), signerInfo.getSignature().getBytes());
		Certificate signerCert = content.getCertificates().getCertificate(signerInfo.getSid());
		assertArrayEquals(certificate.getEncoded(), signerCert.getDEREncoded());

		// an unsigned attribute added through the model leaves the signature valid
		UnsignedAttributes unsignedAttrs = UnsignedAttributes.FACTORY.createNew();
		signerInfo.setUnsignedAttrs(unsignedAttrs);
		unsignedAttrs.add(AttributeAny.create("1.2.3.4", new DERUTF8String("note")));
		CMSSignedData changed = new CMSSignedData(cms.getDEREncoded());
		SignerInformation changedSigner = changed.getSignerInfos().iterator().next();
		assertEquals(new DERUTF8String("note"), changedSigner.getUnsignedAttributes()
				.get(new ASN1ObjectIdentifier("1.2.3.4")).getAttrValues().getObjectAt(0));
		assertTrue(changedSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC)
				.build(certificate)));

		// a certificate read on its own, written back and with a new serial number
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate.getEncoded());
		assertArrayEquals(certificate.getEncoded(), cert.getDEREncoded());
		cert.getTBSCertificate().getSerialNumber().setValue(BigInteger.valueOf(815));
		X509CertificateHolder reencoded = new X509CertificateHolder(cert.getDEREncoded());
		assertEquals(BigInteger.valueOf(815), reencoded.getSerialNumber());
		assertEquals(certificate.getSubject(), reencoded.getSubject());
		assertEquals(certificate.getSubjectPublicKeyInfo(), reencoded.getSubjectPublicKeyInfo());
	}

	@Test
	void changedValueReadBackBeforeEncodingIsKept() throws Exception {
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate.getEncoded());
		CertificateSerialNumber serial = cert.getTBSCertificate().getSerialNumber();
		serial.setValue(BigInteger.valueOf(815));
		assertEquals(BigInteger.valueOf(815), serial.getValue());
		assertEquals(BigInteger.valueOf(815), new X509CertificateHolder(cert.getDEREncoded()).getSerialNumber());
	}

	@Test
	void generalNamesAreEncodedAsRFC5280Says() throws Exception {
		GeneralName dns = GeneralName.FACTORY.createNew();
		dns.setDNSName("example.org");
		assertArrayEquals(new org.bouncycastle.asn1.x509.GeneralName(GeneralName.DNSName, "example.org")
				.getEncoded("DER"), dns.getDEREncoded());
		GeneralName ip = GeneralName.FACTORY.createNew();
		ip.setIPAddress(new byte[] { 127, 0, 0, 1 });
		assertArrayEquals(new org.bouncycastle.asn1.x509.GeneralName(GeneralName.IPAddress, "127.0.0.1")
				.getEncoded("DER"), ip.getDEREncoded());
	}

	@Test
	void crlEndingAfterThisUpdateReads() throws Exception {
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC)
				.build(keyPair.getPrivate());
		byte[] crl = new X509v2CRLBuilder(new X500Name("CN=Model Test,O=Test"), new Date()).build(signer)
				.getEncoded();
		TBSCertList tbsCertList = ASN1BasedTools.create(CertificateList.FACTORY, crl).getTBSCertList();
		assertNull(tbsCertList.getNextUpdate());
		assertNull(tbsCertList.getRevokedCertificates());
		assertNull(tbsCertList.getExtensions());
	}

	@Test
	void refusesInputThatIsNoCMS() {
		byte[] integer = new byte[] { 0x02, 0x01, 0x05 };
		assertThrows(IOException.class, () -> CMS.createFromInputStream(new ByteArrayInputStream(integer)));
		byte[] truncated = Arrays.copyOf(signedData, signedData.length / 2);
		assertThrows(IOException.class, () -> CMS.createFromInputStream(new ByteArrayInputStream(truncated)));
	}

	@Test
	void envelopedDataWithOriginatorInfoReadsItsRecipientsAndContent() throws Exception {
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.setOriginatorInfo(new OriginatorInfoGenerator(certificate).generate());
		generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
				new JcaX509CertificateConverter().getCertificate(certificate)).setProvider(BC));
		byte[] enveloped = generator.generate(new CMSProcessableByteArray(CONTENT),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build())
				.toASN1Structure().getEncoded("DER");

		EnvelopedData content = ASN1BasedTools.create(CMS.FACTORY, enveloped).getEnvelopedData();
		assertEquals(1, content.getRecipientInfos().size());
		assertTrue(content.getRecipientInfos().get(0).isKeyTransRecipientInfo());
		EncryptedContentInfo info = content.getEncryptedContentInfo();
		assertEquals(DATA, info.getContentType().getIdentifier());
		assertEquals(CMSAlgorithm.AES128_CBC.getId(),
				info.getContentEncryptionAlgorithmIdentifier().getAlgorithm());
	}

	@Test
	void singleCertificateSetEncodesOnItsOwn() throws Exception {
		CertificateSet certificates = ASN1BasedTools.create(CMS.FACTORY, signedData).getSignedData()
				.getCertificates();
		assertEquals(1, certificates.size());
		assertArrayEquals(certificate.getEncoded(), certificates.copy().get(0).getDEREncoded());
	}

	@Test
	void signerInfoBuiltInSigningOrderHasFieldsInSchemaOrder() throws Exception {
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate.getEncoded());
		SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
		SignerIdentifier sid = SignerIdentifier.FACTORY.createNew();
		sid.setIssuerAndSerialNumber(cert.getIssuerAndSerialNumber());
		signerInfo.setSid(sid);
		signerInfo.setDigestAlgorithm(AlgorithmIdentifier.create("2.16.840.1.101.3.4.2.1"));
		SignedAttributes signedAttrs = SignedAttributes.FACTORY.createNew();
		signerInfo.setSignedAttrs(signedAttrs);
		signedAttrs.add(AttributeMessageDigest.create(new byte[] { 1, 2, 3 }));
		ContentType contentType = ContentType.FACTORY.createNew();
		contentType.setIdentifier(DATA);
		signedAttrs.add(AttributeContentType.create(contentType));
		// the signing code sets the signature before its algorithm
		signerInfo.setSignature(SignatureValue.create(new byte[] { 9, 8, 7 }));
		signerInfo.setSignatureAlgorithm(AlgorithmIdentifier.create("1.2.840.113549.1.1.11"));
		signerInfo.setVersionAccordingToContent();

		org.bouncycastle.asn1.cms.SignerInfo bcInfo = org.bouncycastle.asn1.cms.SignerInfo
				.getInstance(signerInfo.getDEREncoded());
		assertEquals(new ASN1Integer(1), bcInfo.getVersion());
		assertEquals(BigInteger.valueOf(4711), org.bouncycastle.asn1.cms.IssuerAndSerialNumber
				.getInstance(bcInfo.getSID().getId()).getSerialNumber().getValue());
		assertEquals("1.2.840.113549.1.1.11", bcInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId());
		assertArrayEquals(new byte[] { 9, 8, 7 }, bcInfo.getEncryptedDigest().getOctets());
		assertNotNull(bcInfo.getAuthenticatedAttributes());
		assertEquals(2, bcInfo.getAuthenticatedAttributes().size());
		assertArrayEquals(bcInfo.getAuthenticatedAttributes().getEncoded("DER"), signedAttrs.derSetEncoded());
	}
}
