package de.obvara.security.method.pdf.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.signing.DSFactoryPAdESBasic;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.common.OnlineCRLProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A signed PDF is validated and the CRL that the validation fetched from a
 * loopback server is added to its document security store.
 */
class PDFValidationDataExtenderTest {

	@Test
	void validationResultExtendsTheSignedPdfWithItsCrl(@TempDir Path dir) throws Exception {
		new BouncyCastleProviderInstaller().install();
		new CMSDecodersInstaller().install();
		ValidationEnvironment.get().install();
		try (TestPki pki = new TestPki()) {
			X509Certificate certificate = pki.issue("PDF Signer", false);
			// Signer first, then CA; path[1] is the trust anchor below.
			IX509PublicKeyCertificate[] path = { CertificateTools.wrapJavaCert(certificate),
					CertificateTools.wrapJavaCert(pki.caCert) };
			CommonDevice device = (CommonDevice) DeviceTools.toDeviceProvider(SoftwareDeviceProvider.class)
					.listDevices(null).next();
			// The instance initializer runs after the super constructor, so the path is set on a
			// fully built signer.
			SoftwareSigner signer = new SoftwareSigner(device, pki.lastKeys.getPrivate()) {
				{
					setCertificatePath(path);
				}
			};
			File input = dir.resolve("input.pdf").toFile();
			try (org.apache.pdfbox.pdmodel.PDDocument blank = new org.apache.pdfbox.pdmodel.PDDocument()) {
				blank.addPage(new PDPage());
				blank.save(input);
			}
			File signed = dir.resolve("signed.pdf").toFile();
			PDDocument document = PDDocument.createFromLocator(new FileLocator(input));
			DSFactoryPAdESBasic.get().createInstance(Args.createNamed("signer", signer))
					.sign(document, new FileLocator(signed), new PDDocumentSignerParameters());
			document.close();

			IArgs contextArgs = Args.create();
			// CRL checking on and OCSP off, so revocation data can only come from the loopback CRL
			// server.
			contextArgs.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, true);
			contextArgs.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
			ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(contextArgs));
			ValidationParameters parameters = new ValidationParameters();
			parameters.setTrustedCerts(Collections.singletonList(path[1]));
			parameters.setCRLProvider(new OnlineCRLProvider());
			// Taken before validation so the assertion below shows that this validation fetched a
			// CRL.
			int crlRequests = pki.crlRequests;
			PDDocument signedDocument = PDDocument.createFromLocator(new FileLocator(signed));
			PDFSignatureContainer container = PDFSignatureContainer.createSignatureContainer(signedDocument);
			IVSSignatureContainer state = new PDFSignatureContainerValidatorFactory()
					.createValidator(container, Args.create()).validate(container, null, parameters);
			// The signed PDF holds a single signature, so entry 0 is the one validated.
			IVSSignatureContainerEntry entryState = state.getEntryStates().get(0);
			assertTrue(entryState.getEntry() instanceof PDFSignatureContainerEntry);
			assertTrue(pki.crlRequests > crlRequests, entryState::toString);

			PDFValidationDataExtender extender = new PDFValidationDataExtender();
			// With ALL options the fetched CRL is written into the document security store.
			extender.setValidationDataOptions(ValidationDataOptions.ALL);
			extender.extend(entryState);
			// The reload below reads the signed file, so saving must write the extension back into
			// it.
			signedDocument.save();
			signedDocument.close();
			ValidationContext.setCurrent(null);

			try (org.apache.pdfbox.pdmodel.PDDocument extended = Loader.loadPDF(signed)) {
				COSDictionary dss = extended.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
				assertNotNull(dss);
				COSArray crls = (COSArray) dss.getDictionaryObject(COSName.getPDFName("CRLs"));
				// Exactly the one fetched CRL; extending adds no signature.
				assertEquals(1, crls.size());
				assertEquals(1, extended.getSignatureDictionaries().size());
			}
		}
	}

	/** An adbe.pkcs7.sha1 signature with signed attributes validates as valid. */
	@Test
	void pkcs7Sha1SignatureWithSignedAttributesIsValid(@TempDir Path dir) throws Exception {
		new BouncyCastleProviderInstaller().install();
		new CMSDecodersInstaller().install();
		ValidationEnvironment.get().install();
		try (TestPki pki = new TestPki()) {
			X509Certificate certificate = pki.issue("PDF Signer", false);
			File input = dir.resolve("input.pdf").toFile();
			try (org.apache.pdfbox.pdmodel.PDDocument blank = new org.apache.pdfbox.pdmodel.PDDocument()) {
				blank.addPage(new PDPage());
				blank.save(input);
			}
			// an adbe.pkcs7.sha1 signature: the CMS signs the SHA-1 digest of the byte range
			File signed = dir.resolve("signed.pdf").toFile();
			// The document is signed with PDFBox directly, to produce a signature the factories
			// here do not make.
			try (org.apache.pdfbox.pdmodel.PDDocument document = Loader.loadPDF(input);
					FileOutputStream out = new FileOutputStream(signed)) {
				PDSignature signature = new PDSignature();
				// For adbe.pkcs7.sha1 the encapsulated content is the SHA-1 digest of the byte
				// range. The signer info itself signs with SHA256withRSA and signed attributes.
				signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				signature.setSubFilter(COSName.getPDFName("adbe.pkcs7.sha1"));
				document.addSignature(signature, content -> {
					try {
						CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
						generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
								.build("SHA256withRSA", pki.lastKeys.getPrivate(), certificate));
						generator.addCertificate(new JcaX509CertificateHolder(certificate));
						// content yields the signed byte range of the file.
						byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(content.readAllBytes());
						// true embeds the SHA-1 digest as eContent, which this sub-filter needs.
						return generator.generate(new CMSProcessableByteArray(sha1), true).getEncoded();
					} catch (Exception e) {
						// The signing callback may throw only IOException, so checked exceptions
						// are wrapped.
						throw new IOException(e);
					}
				});
				// PDFBox writes a signature added with addSignature only through an incremental
				// save.
				document.saveIncremental(out);
			}

			// Default context arguments, unlike the CRL-only context of the other test.
			ValidationContext.setCurrent(CommonPKIValidationContextFactory.get().createValidationContext(Args.create()));
			ValidationParameters parameters = new ValidationParameters();
			parameters.setTrustedCerts(Collections.singletonList(CertificateTools.wrapJavaCert(pki.caCert)));
			PDDocument signedDocument = PDDocument.createFromLocator(new FileLocator(signed));
			PDFSignatureContainer container = PDFSignatureContainer.createSignatureContainer(signedDocument);
			IVSSignatureContainer state = new PDFSignatureContainerValidatorFactory()
					.createValidator(container, Args.create()).validate(container, null, parameters);
			// The document is closed before the state is read; the assertion uses the state alone.
			signedDocument.close();
			ValidationContext.setCurrent(null);
			IVSSignatureContainerEntry entryState = state.getEntryStates().get(0);
			assertTrue(entryState.isValid(), entryState::toString);
		}
	}
}
