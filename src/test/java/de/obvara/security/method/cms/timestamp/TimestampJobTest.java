package de.obvara.security.method.cms.timestamp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.cms.SignatureValue;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.DSFactoryPAdESLTVTimestamp;
import de.obvara.pdf.signature.signing.IPDDocumentSigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.app.validation.ByteArrayDigestProvider;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKITimestampValidator;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceProvider;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A token's TSTInfo is read from the octets of its eContent: a plain HTTP
 * timestamp, a PAdES document timestamp and an evidence record, against a loopback TSA.
 */
class TimestampJobTest {

	private static LoopbackTsa tsa;

	private static IDevice tsaDevice;

	@BeforeAll
	static void start() throws Exception {
		new BouncyCastleProviderInstaller().install();
		new CMSDecodersInstaller().install();
		ValidationEnvironment.get().install();
		tsa = new LoopbackTsa();
		HttpTimestampDeviceProvider provider = new HttpTimestampDeviceProvider();
		provider.init();
		tsaDevice = provider.createInstance(Args.createNamed(HttpTimestampDeviceProvider.ARG_URL, tsa.getUrl(), "id",
				"loopbackTsa"));
	}

	@AfterAll
	static void stop() {
		tsa.close();
	}

	@Test
	void plainHttpTimestampDocumentTimestampAndEvidenceRecord(@TempDir Path dir) throws Exception {
		// a plain timestamp request through the HTTP timestamp device
		IDigest digest = DigestTools.createDigester("SHA-256").digest("timestamp me".getBytes());
		ITimestampCreator creator = (ITimestampCreator) tsaDevice.createApplication(ITimestampCreator.class.getName(),
				Args.create());
		ITimestampResponse response = creator.createTimestamp(new PlainTimestampRequest(digest));
		TimestampToken token = (TimestampToken) TimestampToken.create(de.obvara.asn1.model.ASN1BasedTools
				.<de.obvara.asn1.cms.CMS> create(de.obvara.asn1.cms.CMS.FACTORY, response.getTimestamp().getEncoded()));
		assertArrayEquals(digest.getBytes(), token.getTimestampInfo().getMessageImprintHash());

		// a PAdES document timestamp
		File input = dir.resolve("input.pdf").toFile();
		try (org.apache.pdfbox.pdmodel.PDDocument blank = new org.apache.pdfbox.pdmodel.PDDocument()) {
			blank.addPage(new PDPage());
			blank.save(input);
		}
		File output = dir.resolve("timestamped.pdf").toFile();
		int requests = tsa.requests;
		PDDocument document = PDDocument.createFromLocator(new FileLocator(input));
		IPDDocumentSigner signer = DSFactoryPAdESLTVTimestamp.get()
				.createInstance(Args.createNamed("timestampDevice", tsaDevice));
		signer.sign(document, new FileLocator(output), new PDDocumentSignerParameters());
		document.close();
		assertTrue(tsa.requests > requests);
		try (org.apache.pdfbox.pdmodel.PDDocument timestamped = Loader.loadPDF(output)) {
			List<PDSignature> signatures = timestamped.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			assertEquals("ETSI.RFC3161", signatures.get(0).getSubFilter());
		}
		PDDocument reloaded = PDDocument.createFromLocator(new FileLocator(output));
		assertEquals(1, PDFSignatureContainer.createSignatureContainer(reloaded).getEntries().size());
		reloaded.close();

		// an evidence record (RFC 4998) with one archive timestamp over the document's hash
		byte[] archived = "Archived document".getBytes();
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		generator.setCertReq(true);
		byte[] request = generator.generate(TSPAlgorithms.SHA256,
				DigestTools.createDigester("SHA-256").digest(archived).getBytes(), BigInteger.ONE).getEncoded();
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(tsa.getUrl())
				.openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(request);
		TimeStampResponse timeStampResponse = new TimeStampResponse(connection.getInputStream().readAllBytes());
		ASN1Primitive contentInfo = timeStampResponse.getTimeStampToken().toCMSSignedData().toASN1Structure()
				.toASN1Primitive();
		DERSequence chains = new DERSequence(new DERSequence(new DERSequence(new ASN1Encodable[] { contentInfo })));
		byte[] record = new DERSequence(new ASN1Encodable[] { new ASN1Integer(1),
				new DERSequence(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), chains }).getEncoded("DER");
		EvidenceRecord evidenceRecord = EvidenceRecord.load(new ByteArrayLocator(record, "archived.ers"));
		ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(Args.create()));
		ValidationParameters parameters = new ValidationParameters();
		parameters.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(tsa.certificate)));
		IVSEvidenceRecord state = new EvidenceRecordValidator().validate(evidenceRecord,
				List.of(new ByteArrayDigestProvider(archived)), parameters);
		assertTrue(state.isValid(), state::toString);
		IVSEvidenceRecord changed = new EvidenceRecordValidator().validate(evidenceRecord,
				List.of(new ByteArrayDigestProvider("Archived documenT".getBytes())), parameters);
		assertFalse(changed.isValid(), changed::toString);
		ValidationContext.setCurrent(null);
	}

	@Test
	void timestampValidatorChecksTheSignerForItsAcceptedKeyPurposes() throws Exception {
		IDigest digest = DigestTools.createDigester("SHA-256").digest("timestamp me".getBytes());
		ITimestampCreator creator = (ITimestampCreator) tsaDevice.createApplication(ITimestampCreator.class.getName(),
				Args.create());
		TimestampToken token = (TimestampToken) TimestampToken.create(de.obvara.asn1.model.ASN1BasedTools
				.<de.obvara.asn1.cms.CMS> create(de.obvara.asn1.cms.CMS.FACTORY,
						creator.createTimestamp(new PlainTimestampRequest(digest)).getTimestamp().getEncoded()));
		ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(Args.create()));
		ValidationParameters parameters = new ValidationParameters();
		parameters.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(tsa.certificate)));
		CommonPKITimestampValidator validator = new CommonPKITimestampValidator();
		assertTrue(validator.validate(token, digest, parameters).isValid());
		// the loopback TSA's certificate is for timestamping only, not for code signing
		validator.addAcceptedKEyPurpose(EnumKeyPurpose.CODESIGNING);
		assertFalse(validator.validate(token, digest, parameters).isValid());
		ValidationContext.setCurrent(null);
	}

	@Test
	void oneEncoderStampsEachSignatureValue() throws Exception {
		ITimestampCreator creator = (ITimestampCreator) tsaDevice.createApplication(ITimestampCreator.class.getName(),
				Args.create());
		TimestampEncoder encoder = new TimestampEncoder(creator);
		for (String value : new String[] { "first signature", "second signature" }) {
			SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
			signerInfo.setSignature(SignatureValue.create(value.getBytes()));
			AttributeTimestamp attribute = (AttributeTimestamp) encoder.getAttribute(null, null, signerInfo, null);
			TimestampToken token = (TimestampToken) TimestampToken.create(attribute.getTimestamps()[0]);
			assertArrayEquals(DigestTools.createDigester("SHA-256").digest(value.getBytes()).getBytes(),
					token.getTimestampInfo().getMessageImprintHash(), value);
		}
	}
}
