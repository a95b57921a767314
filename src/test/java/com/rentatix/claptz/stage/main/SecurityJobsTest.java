package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The security jobs of the desktop program (sign, validate, report, timestamp, encrypt and
 * decrypt, signature documents, preferences, the signature side view), run once by {@link SecurityProbe} in the program
 * started in a JVM of its own with an empty home directory: without a license, signing and
 * timestamping are refused and are run behind the license check.
 */
class SecurityJobsTest {

	@TempDir
	static Path home;

	static String out;

	@BeforeAll
	static void runProbe() throws Exception {
		Path docs = Files.createDirectories(home.resolve("docs"));
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pdf.save(docs.resolve("in.pdf").toFile());
		}
		Files.write(docs.resolve("note.txt"), "a note to sign".getBytes(StandardCharsets.UTF_8));
		out = DesktopProbe.run(home, "-Dprobe.dir=" + docs, SecurityProbe.class.getName(), "-launch", "interactive");
	}

	@Test
	void signsPdfAndFileWithKeyStoreSignerBehindTheLicenseCheck() {
		// Tools > Sign...: the PDF signer, the key store signer and the key imported into the
		// certificate store chosen in the wizard; Finish runs the signer up to the license check
		assertTrue(out.contains("sign wizard: Signature format [PDF signature]|Signature field|"
				+ "Signature appearance [Default appearance]|"
				+ "Signature device [Key store]|Key selection [Probe Signer, Test]|Key password|Summary"), out);
		int refused = out.indexOf("Caused by: de.obvara.tools.license.LicenseException");
		assertTrue(refused > out.indexOf("sign wizard: ") && refused < out.indexOf("sign wizard finished"), out);
		// the licence question shows as a message box, found among the windows and answered with its preselected No
		int box = out.indexOf("message box License restriction: Without a license the result is marked. [Yes] [No] -> No");
		assertTrue(box > out.indexOf("sign wizard: ") && box < refused, out);
		assertTrue(out.contains("digest signers: KeyStoreDigestSignerFactory|PooledDigestSignerFactory|SessionDigestSignerFactory|SmartcardDigestSignerFactory"), out);
		assertTrue(out.contains("document signers in.pdf: PDFDocumentSignerFactory|PDFDocumentFieldOnlySignerFactory|PKCS7DocumentSignerFactory"), out);
		assertTrue(out.contains("refused in.pdf by PDFDocumentSignerFactory: LicenseException"), out);
		assertTrue(out.contains("signed behind license in.pdf by PDFDocumentSignerFactory: in.pdf"), out);
		assertTrue(out.contains("signed behind license note.txt by PKCS7DocumentSignerFactory: note.txt.p7s"), out);
		assertTrue(out.contains("signed behind license note.txt by PKCS7DocumentSignerFactory with content: note.txt.p7m"), out);
	}

	@Test
	void validatesSignedPdfAndP7sAndShowsDetails() {
		// the signatures are intact; the self-signed certificate is not trusted, so not qualified,
		// and the rules accept only qualified signatures (the default)
		assertTrue(out.contains("validate in.pdf: VSSignatureEntry=invalid signature=valid digest=valid certificate=invalid"
				+ "|VSSignatureEntry=invalid signature=valid digest=valid certificate=invalid"), out);
		assertTrue(out.contains("validate note.txt: VSSignatureEntry=invalid signature=valid digest=valid"), out);
		assertTrue(out.contains("validate note.txt.p7s: VSSignatureEntry=invalid signature=valid digest=valid"), out);
		assertTrue(out.contains("details: State: in.pdf|Signature (invisible)|in.pdf.p7s|Signature"), out);
		// a file changed after signing and timestamping: its signature and its timestamp (.tsr
		// beside it) no longer match it
		assertTrue(out.matches("(?s).*validate changed note.txt: VSSignatureEntry=invalid signature=invalid digest=invalid"
				+ "[^\n]*\\|VSTimestampEntry=invalid digest=invalid\n.*"), out);
	}

	@Test
	void validatesFromTheSignatureSideViewOfTheWindow() {
		for (String line : new String[] {
				// a signed PDF opened in the window shows its signatures beside it: Validate and the
				// validation details on its tool bar, the state details in the pop up of a signature
				"state node tool bar: Open signature|Validate|Validate with options...|Add validation data to the document|Show validation details|",
				"state node pop up: Show state details|",
				"state node validate signed.pdf: invalid signature=invalid certificate=invalid",
				// the details show the chain of the signer certificate and validate again
				"state node details: signed.pdf > Signature (invisible) > Signer certificate > Path > Probe Signer, Test [Validate|Validation details...|",
				// rules that accept advanced signatures: a certificate trusted in the certificate
				// store is valid, an untrusted one unknown, a tampered copy invalid
				"state node advanced trusted.pdf: valid signature=valid certificate=valid",
				"state node advanced signed.pdf: unknown signature=unknown certificate=unknown",
				"state node advanced tampered.pdf: invalid signature=invalid certificate=unknown" }) {
			assertTrue(out.contains(line), out);
		}
	}

	@Test
	void writesTheSignatureReportOfSignedPdf() {
		assertTrue(out.contains("report: signatures=2 timestamps=0 document=Doc"), out);
		// rendered as PDF, as ValidationTools.cliPerformValidationReport renders it
		assertTrue(out.matches("(?s).*report document: com.rentatix.document.pdf.PDFDocumentType pages=[1-9].*"), out);
	}

	@Test
	void timestampsPdfAndFileAtLoopbackTsa() {
		assertTrue(out.contains("timestamp devices: HttpTimestampDevice"), out);
		// Tools > Timestamp...: the PDF timestamp and the loopback TSA chosen, Finish runs up to
		// the license check
		assertTrue(out.contains("timestamp wizard: Timestamp format [PDF document timestamp]|"
				+ "Timestamp service [loopback@"), out);
		int refused = out.indexOf("Caused by: de.obvara.tools.license.LicenseException", out.indexOf("timestamp wizard: "));
		assertTrue(refused > 0 && refused < out.indexOf("timestamp wizard finished"), out);
		assertTrue(out.contains("refused timestamp in.pdf by PDFDocumentTimestampCreatorFactory: LicenseException"), out);
		assertTrue(out.contains("timestamped behind license in.pdf by PDFDocumentTimestampCreatorFactory: in.pdf"), out);
		assertTrue(out.contains("timestamped behind license in.pdf by RFC3161DocumentTimestampCreatorFactory: in.pdf.tsr") && !out.contains("not supported. Using SHA1."), out);
		assertTrue(out.contains("timestamped behind license note.txt by RFC3161DocumentTimestampCreatorFactory: note.txt.tsr"), out);
	}

	@Test
	void encryptsAndDecryptsPdfWithPasswordAndDecryptsEnvelope() {
		assertTrue(out.contains("wizard Encrypt...: Document encryptor selection"), out);
		assertTrue(out.contains("encryptors: PDFDocumentEncryptorFactory|PKCS7DocumentEncryptorFactory"), out);
		// the stored secrets of the desktop program (CryptoInstaller)
		assertTrue(out.contains("cryptdecs: v1|v2|v3"), out);
		assertTrue(out.contains("encrypted: true"), out);
		assertTrue(out.contains("decrypted: true"), out);
		// Encrypt... with the PKCS#7 encryption for the key store's certificate: a PKCS#7 envelope
		// beside the file (a new name beside the signed note.txt.p7m), decrypted with its key
		assertTrue(out.contains("encrypt note.txt wizard: Recipients [Probe Signer, Test "), out);
		assertTrue(out.contains("open note.txt_1.p7m: PKCS7EnvelopeDocument"), out);
		assertTrue(out.contains("decrypted note.txt_1.p7m: a note to sign"), out);
		assertTrue(out.contains("encrypt in.pdf wizard: Document encryptor selection [PKCS#7 encryption]|Recipients [Probe Signer"), out);
		assertTrue(out.contains("decrypted in.pdf.p7m is in.pdf: true"), out);
		assertTrue(out.contains("refused encrypt note.txt without recipient by PKCS7DocumentEncryptorFactory: SecurityApplicationException"), out);
	}

	@Test
	void decryptsEnvelopeOnOpeningAndPdfByRemoveEncryption() {
		// File > Open of a .p7m for the key imported into the certificate store: the key store
		// decryptor asks for the key's password, the decrypted content opens in its viewer
		assertTrue(out.contains("decryptors: KeyStoreDecryptorFactory"), out);
		assertTrue(out.contains("decrypt password dialog: "), out);
		assertTrue(out.contains("decrypt opened letter.txt.p7m: TextViewer TextDocument: a sealed letter"), out);
		// Tools > Remove encryption... on the opened PDF with its owner password, then saved
		assertTrue(out.contains("decrypt opened locked.pdf: encrypted=true"), out);
		assertTrue(out.contains("decrypt remove encryption wizard: Remove Encryption|"), out);
		assertTrue(out.contains("decrypt saved unlocked.pdf: encrypted=false"), out);
	}

	@Test
	void removesEncryptionWithANonAsciiOwnerPassword() {
		// Tools > Remove encryption... takes an owner password with a letter outside ASCII
		assertTrue(out.contains("decrypt non-ASCII owner password complete: true"), out);
	}

	@Test
	void opensTheContentOfAnXmlSignatureAsXml() {
		// the content of invoice.xml.p7m (XML without prolog) is typed by the inner extension
		assertTrue(out.contains("open content invoice.xml.p7m: XMLViewer com.rentatix.document.xml.XMLDocumentType invoice.xml"), out);
	}

	@Test
	void opensSignatureAndTimestampFiles() {
		assertTrue(out.contains("open note.txt.p7s: com.rentatix.document.pkcs7.PKCS7DocumentType PKCS7SignatureDocument"), out);
		assertTrue(out.contains("open note.txt.p7m: com.rentatix.document.pkcs7.PKCS7DocumentType"), out);
		assertTrue(out.contains("open note.txt.tsr: com.rentatix.document.rfc3161.RFC3161DocumentType RFC3161Document"), out);
		// File > Open: the timestamp opens with the content it stamps; a certificates-only PKCS#7
		// file holds no content and asks for none
		assertTrue(out.contains("opened note.txt.tsr: TextViewer TextDocument: a note to sign"), out);
		assertTrue(out.contains("opened certs.p7c: no viewer"), out);
	}

	@Test
	void preferencePagesOpenAndStoreAChange() {
		assertTrue(out.matches("(?s).*preferences: General\\|[^\n]*\\|Date and time\\|.*"), out);
		assertTrue(out.contains("|Signature|Creation|Validation|PDF|Rules|Timestamp|Creation|Timestamp services|"), out);
		assertTrue(out.contains("|Encryption|Encrypt|Recipients|Decrypt|"), out);
		assertTrue(out.contains("stored state icon size: xsmall"), out);
		// Timestamp services, Add: the types by their labels; a name with a space is refused in a
		// message box and the service dialog stays open
		assertTrue(out.contains("timestamp service types: HTTP timestamp service (RFC 3161)|Local time stamp authority"), out);
		int refused = out.indexOf("message box Timestamp Service: device id 'local tsa'");
		assertTrue(refused > 0 && refused < out.indexOf("timestamp service dialog after OK: Timestamp Service"), out);
	}
}
