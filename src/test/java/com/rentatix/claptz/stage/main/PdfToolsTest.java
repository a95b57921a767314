package com.rentatix.claptz.stage.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.NullPasswordProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PDF tools of the desktop program (Tools menu, document methods, command line options,
 * printing, properties), worked by {@link ToolsProbe} in the program started in a JVM of its own
 * (with an empty home directory, so there is no profile and no license), on PDF files the test
 * makes; the results are read back with PDFBox.
 */
class PdfToolsTest {

	@TempDir
	Path home;

	/**
	 * A PDF of <code>pages</code> A4 pages with the text "<code>name</code> page N" (Helvetica, not
	 * embedded); with <code>form</code> the first page has a text field "name" with the value
	 * "Alice".
	 */
	Path pdf(String name, int pages, boolean form) throws Exception {
		Path file = home.resolve(name + ".pdf");
		try (PDDocument document = new PDDocument()) {
			// A standard font, so nothing is embedded; it is also the form's default font /Helv.
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			PDAcroForm acroForm = new PDAcroForm(document);
			PDResources resources = new PDResources();
			// The name "Helv" must match the font in the field's default appearance "/Helv 12 Tf 0
			// g".
			resources.put(COSName.getPDFName("Helv"), font);
			acroForm.setDefaultResources(resources);
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(font, 24);
					// The baseline starts 72 points from the left and 700 up. Text extraction
					// later expects "<name> page <i>" once per page.
					content.newLineAtOffset(72, 700);
					content.showText(name + " page " + i);
					content.endText();
				}
			}
			if (form) {
				// The AcroForm is attached only with form, although its resources are built for
				// every file.
				document.getDocumentCatalog().setAcroForm(acroForm);
				PDTextField field = new PDTextField(acroForm);
				field.setPartialName("name");
				field.setDefaultAppearance("/Helv 12 Tf 0 g");
				// The single widget is placed on the first page and added to that page's
				// annotations, so the field shows there.
				field.getWidgets().get(0).setRectangle(new PDRectangle(72, 600, 200, 20));
				field.getWidgets().get(0).setPage(document.getPage(0));
				document.getPage(0).getAnnotations().add(field.getWidgets().get(0));
				acroForm.getFields().add(field);
				// Set last, after the default resources and appearance that PDFBox uses to build
				// the value's appearance.
				field.setValue("Alice");
			}
			document.save(file.toFile());
		}
		return file;
	}

	/**
	 * The PDF <code>name</code> of one page, signed (PDFBox, detached CMS) by a self-signed key
	 * "Report Signer" with the reason "report test".
	 */
	Path signedPdf(String name) throws Exception {
		Path file = pdf(name, 1, false);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair key = generator.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate());
		X500Name subject = new X500Name("CN=Report Signer");
		// A self-signed certificate with serial 1, valid from one day before now to one day after
		// (86400000 ms is one day).
		X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(subject, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L),
				subject, key.getPublic()).build(signer);
		try (PDDocument document = Loader.loadPDF(file.toFile())) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			signature.setReason("report test");
			signature.setSignDate(Calendar.getInstance());
			// PDFBox passes the byte ranges to sign, and a CMS signature over them is returned.
			document.addSignature(signature, content -> {
				try {
					CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
					cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
							new JcaDigestCalculatorProviderBuilder().build()).build(signer, certificate));
					cms.addCertificate(certificate);
					// false gives a detached CMS: the signed bytes are not embedded in it.
					return cms.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
				} catch (Exception e) {
					// The signing callback may throw only IOException.
					throw new IOException(e);
				}
			});
			document.saveIncremental(Files.newOutputStream(home.resolve(name + "-signed.pdf")));
		}
		return home.resolve(name + "-signed.pdf");
	}

	/**
	 * The output of <code>mainClass</code> run with the program's "-launch interactive",
	 * <code>args</code> and the JVM options <code>options</code>.
	 */
	String run(String mainClass, String[] options, String... args) throws Exception {
		// Runs through CommonStageTest with this test's home directory.
		CommonStageTest runner = new CommonStageTest();
		runner.home = home;
		List<String> all = new ArrayList<>(Arrays.asList("-launch", "interactive"));
		all.addAll(Arrays.asList(args));
		return runner.runWith(options, mainClass, new int[1], all.toArray(new String[0]));
	}

	/**
	 * The output of {@link ToolsProbe} with <code>steps</code> on the PDF <code>file</code> (in
	 * silent mode: dialogs and wizards answer with their defaults).
	 */
	String probe(Path file, String... steps) throws Exception {
		// Steps are joined with ";" for ToolsProbe, and the file after "-f" is opened at start.
		String out = run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=" + String.join(";", steps) },
				"-silent", "-f", file.toString());
		assertTrue(out.contains("probe done"), out);
		return out;
	}

	static String text(PDDocument document) throws Exception {
		// Runs of whitespace collapse to one space, so line ends and page breaks compare as " ".
		return new PDFTextStripper().getText(document).replaceAll("\\s+", " ").trim();
	}

	@Test
	void pagesAreInsertedRotatedImportedExchangedDeletedAndExported() throws Exception {
		Path main = pdf("Main", 3, false);
		Path source = pdf("Source", 2, false);
		Path inserted = home.resolve("inserted.pdf");
		Path changed = home.resolve("changed.pdf");
		Path exported = home.resolve("exported.pdf");
		String out = probe(main, "menu:Tools>Pages>Rotate page", "menu:Tools>Pages>Insert pages", "page:",
				"save:" + inserted,
				"perform:com.rentatix.pdf.processor.pageimporter.PageImporterFactory|sourceDocument=" + source,
				"perform:com.rentatix.pdf.processor.pageexchanger.PageExchangerFactory|sourceDocument=" + source
						+ "|document.pageRange=1|sourceDocument.pageRange=1",
				"perform:com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory|pageRange=0,3", "save:" + changed,
				"perform:com.rentatix.pdf.processor.pageexporter.PageExporterFactory|pageRange=0-1",
				"saveresult:" + exported, "menu:Tools>Pages>Exchange pages", "menu:Tools>Pages>Import pages",
				"menu:Tools>Pages>Export pages", "menu:Tools>Pages>Delete pages");
		// the menu rotates the current page, which the viewer shows rotated (A4 landscape), and
		// inserts a blank page after the last one, which the viewer counts at once; the original
		// pages stay
		assertTrue(out.contains("step page:: 0 of 4, 842x595, tabs 2"), out);
		try (PDDocument document = Loader.loadPDF(inserted.toFile())) {
			assertEquals(4, document.getNumberOfPages(), out);
			// Only the first page was rotated.
			assertEquals(90, document.getPage(0).getRotation(), out);
			assertEquals(0, document.getPage(1).getRotation(), out);
			// (the text of the rotated page comes out with gaps)
			assertEquals("Mainpage1Mainpage2Mainpage3", text(document).replace(" ", ""), out);
		}
		// the import appends the source pages, the exchange puts source page 2 in place of page 2,
		// the delete takes the list "0,3"
		try (PDDocument document = Loader.loadPDF(changed.toFile())) {
			// The pages in order: after the insert M1 M2 M3 blank; the import gives M1 M2 M3 blank
			// S1 S2; the exchange at index 1 gives M1 S2 M3 blank S1 S2; deleting indices 0 and 3
			// leaves S2 M3 S1 S2.
			assertEquals("Source page 2 Main page 3 Source page 1 Source page 2", text(document), out);
		}
		try (PDDocument document = Loader.loadPDF(exported.toFile())) {
			// The export of indices 0-1 is the first two pages of the changed document.
			assertEquals("Source page 2 Main page 3", text(document), out);
		}
		assertFalse(out.contains("step menu:Tools>Pages>Import pages: missing"), out);
	}

	@Test
	void pagesAreImportedAndExchangedFromTheFileTheirWizardAsksFor() throws Exception {
		Path source = pdf("Source", 2, false);
		Path imported = home.resolve("imported.pdf");
		Path exchanged = home.resolve("exchanged.pdf");
		// without "-silent", as the wizards show only then
		String wizard = "shell:;text:0=" + source + ";button:Finish;";
		String out = run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=menuasync:Tools>Pages>Import pages;"
				+ wizard + "save:" + imported + ";menuasync:Tools>Pages>Exchange pages;" + wizard + "save:" + exchanged },
				"-f", pdf("Main", 3, false).toString());
		assertTrue(out.contains("step shell:: Import"), out);
		// the import appends the pages of the source; the exchange puts them, over and over, in
		// place of all pages
		try (PDDocument document = Loader.loadPDF(imported.toFile())) {
			assertEquals("Main page 1 Main page 2 Main page 3 Source page 1 Source page 2", text(document), out);
		}
		try (PDDocument document = Loader.loadPDF(exchanged.toFile())) {
			// The five pages after the import are filled by the two source pages in turn: S1 S2 S1
			// S2 S1.
			assertEquals("Source page 1 Source page 2 Source page 1 Source page 2 Source page 1", text(document), out);
		}
	}

	@Test
	void formsAreLockedAndFlattenedFontsListedAndReplaced() throws Exception {
		Path main = pdf("Main", 2, true);
		Path locked = home.resolve("locked.pdf");
		Path flat = home.resolve("flat.pdf");
		// The steps run in order on one document: lock, save, replace fonts, font table, flatten,
		// save.
		String out = probe(main, "menu:Tools>Lock form fields", "save:" + locked, "menu:Tools>Replace fonts",
				"invoke:FontTable|fontname=DejaVu Sans", "menu:Tools>Flatten", "save:" + flat);
		try (PDDocument document = Loader.loadPDF(locked.toFile())) {
			assertTrue(document.getDocumentCatalog().getAcroForm().getField("name").isReadOnly(), out);
		}
		try (PDDocument document = Loader.loadPDF(flat.toFile())) {
			// the field is page content now
			PDAcroForm form = document.getDocumentCatalog().getAcroForm();
			// Flattening may leave an empty form or none at all.
			assertTrue(form == null || form.getFields().isEmpty(), out);
			assertEquals(0, document.getPage(0).getAnnotations().size(), out);
			// the font table on the first page
			assertTrue(text(document).contains("DejaVuSansWinAnsiEncoding"), out);
			// the standard font of the second page is replaced by a substitute font of the machine
			PDResources resources = document.getPage(1).getResources();
			for (COSName name : resources.getFontNames()) {
				// Checked on page 2, which holds only the original Helvetica text and no font
				// table.
				assertFalse(resources.getFont(name).getName().contains("Helvetica"), resources.getFont(name).getName());
			}
		}
		// the command line options of form fields need a professional license
		Path filled = home.resolve("filled.pdf");
		// No JVM options, and the empty home holds no license.
		out = run(CommonStage.class.getName(), new String[0], "-silent", "-f", main.toString(), "-aff", "name",
				"-affsv", "Bob", "-s", filled.toString(), "-e");
		assertTrue(out.contains("CLI ERROR -2: 'A professional license is needed for affield'"), out);
		// the options after the refused one still run: the saved copy keeps the old value
		try (PDDocument document = Loader.loadPDF(filled.toFile())) {
			assertEquals("Alice", document.getDocumentCatalog().getAcroForm().getField("name").getValueAsString(), out);
		}
	}

	@Test
	void searchFindsTheTextOfAPage() throws Exception {
		// text 0 is that of the signature side view of the window
		Path main = pdf("Main", 3, false);
		String out = probe(main, "menu:Tools>Search", "shell:main", "text:1=page 2", "button:Go",
				"tree:", "treeopen:Page 2: Main page 2", "page:", "open:" + pdf("Other", 2, false), "open:" + main,
				"sleep:1000", "page:");
		assertTrue(out.contains("step tree:: Page 2: Main page 2\n"), out);
		// going to the hit shows its page in the tab of the document (beside the search view and the signature side view)
		assertTrue(out.contains("step page:: 1 of 3, 595x842, tabs 3"), out);
		// File > Open of the document open already shows its tab again (instead of a second one)
		assertTrue(out.contains("step page:: 1 of 3, 595x842, tabs 5"), out);
	}

	@Test
	void searchListsEachHitOnceUnderItsOwnPage() throws Exception {
		// a blank page (without content) between two pages that match
		Path blank = home.resolve("Blank.pdf");
		try (PDDocument document = Loader.loadPDF(pdf("Main", 2, false).toFile())) {
			// An empty page inserted at index 1, so the second match moves to page 3.
			document.getPages().insertBefore(new PDPage(PDRectangle.A4), document.getPage(1));
			document.save(blank.toFile());
		}
		String out = probe(blank, "menu:Tools>Search", "shell:main", "text:1=Main page", "button:Go", "tree:");
		// Hits on pages 1 and 3 only; the blank page 2 gives none.
		assertTrue(out.contains("step tree:: Page 1: Main page 1|Page 3: Main page 2\n"), out);
	}

	@Test
	void attachmentsAreAddedAndExported() throws Exception {
		Path note = Files.writeString(home.resolve("note.txt"), "a note");
		Path exported = home.resolve("exported.txt");
		Path attached = home.resolve("attached.pdf");
		// Attaches note.txt, saves, then exports the attachment to another file.
		String out = probe(pdf("Main", 1, false), "invoke:AttachmentCreator|locator=" + note + "|description=a note",
				"save:" + attached, "invoke:AttachmentExporter|locator=" + exported);
		try (PDDocument document = Loader.loadPDF(attached.toFile())) {
			// The embedded file is keyed by its file name.
			assertNotNull(document.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("note.txt"), out);
		}
		assertEquals("a note", Files.readString(exported), out);
	}

	@Test
	void annotationIsCopiedAndResizedInTheViewer() throws Exception {
		// a red square at 100,500 (100 x 100) on the first page
		Path main = pdf("Main", 1, false);
		try (PDDocument document = Loader.loadPDF(main.toFile())) {
			PDAnnotationSquare square = new PDAnnotationSquare();
			// Lower left corner at 100,500 and 100 x 100 in size, so 150,550 is its centre and
			// 200,600 its upper right corner.
			square.setRectangle(new PDRectangle(100, 500, 100, 100));
			square.setColor(new PDColor(new float[] { 1, 0, 0 }, PDDeviceRGB.INSTANCE));
			square.setContents("a square");
			square.constructAppearances(document);
			document.getPage(0).getAnnotations().add(square);
			document.save(main.toFile());
		}
		Path edited = home.resolve("edited.pdf");
		// mouse events on the viewer's canvas: a double click opens the shape editor on the square,
		// a drag with the control key copies it 200 to the right, the editor's frame stays on the
		// square, and a drag of its upper right corner makes the square 50 wider
		String out = probe(main, "annotation:150,550", "drag:150,550,350,550,ctrl", "drag:200,600,250,600",
				"save:" + edited);
		assertTrue(out.contains("step annotation:150,550: AnnotationShapeEditor on /Square 99.5"), out);
		try (PDDocument document = Loader.loadPDF(edited.toFile())) {
			List<PDAnnotation> annotations = document.getPage(0).getAnnotations();
			// The original and its copy, the copy second.
			assertEquals(2, annotations.size(), out);
			assertEquals("a square", annotations.get(1).getContents(), out);
			// (PDFBox widened the square by half its line width on each side; the mouse works in
			// whole device pixels)
			PDRectangle square = annotations.get(0).getRectangle();
			PDRectangle copy = annotations.get(1).getRectangle();
			assertEquals(99.5, square.getLowerLeftX(), 1, out);
			// 100 wide plus the 50 of the corner drag.
			assertEquals(150, square.getWidth(), 1, out);
			assertEquals(square.getLowerLeftX() + 200, copy.getLowerLeftX(), 1, out);
			assertEquals(square.getLowerLeftY(), copy.getLowerLeftY(), 1, out);
			// The copy keeps the original size, 100 x 100, which equals the square's unchanged
			// height.
			assertEquals(square.getHeight(), copy.getWidth(), 1, out);
			assertEquals(square.getHeight(), copy.getHeight(), 1, out);
		}
	}

	@Test
	void htmlFileIsImportedAsPdf() throws Exception {
		Path html = Files.writeString(home.resolve("page.html"), "<html><body><h1>Hello import</h1><p>A paragraph"
				+ "<ul><li>one<li>two</ul><p style=\"page-break-before: always\">Second page</p></body></html>");
		Path imported = home.resolve("imported.pdf");
		// without "-silent", as the wizard shows only then; the dialogs of the start are closed
		String out = run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=closeall:20;"
				+ "menuasync:Tools>Import HTML...;shell:;text:0=" + html + ";button:Finish;activate:;save:" + imported });
		assertTrue(out.contains("step shell:: Import"), out);
		try (PDDocument document = Loader.loadPDF(imported.toFile())) {
			// two pages, without a blank one before them, each with its own part of the file
			assertEquals(2, document.getNumberOfPages(), out);
			PDFTextStripper stripper = new PDFTextStripper();
			// PDFTextStripper counts pages from 1.
			stripper.setEndPage(1);
			// Line breaks collapse before the prefix check, so the heading, paragraph and list
			// items read as one line.
			assertTrue(stripper.getText(document).replaceAll("\\s+", " ").startsWith("Hello import A paragraph one two"), out);
			stripper.setStartPage(2);
			stripper.setEndPage(2);
			assertTrue(stripper.getText(document).startsWith("Second page"), out);
		}
	}

	@Test
	void signatureReportIsWrittenAsPdfHtmlAndXml() throws Exception {
		Path signed = signedPdf("Signed");
		Path pdf = home.resolve("report.pdf");
		Path html = home.resolve("report.html");
		Path xml = home.resolve("report.xml");
		Path cli = home.resolve("cli-report.pdf");
		// The renderer factory's simple name is appended to this prefix for HTML and XML below.
		String create = "perform:com.rentatix.report.base.DocumentReportCreatorFactory"
				+ "|model=de.obvara.stage.report.signature.SignatureReportModelFactory|renderer=com.rentatix.report.common.";
		// Tools > Create report...: the model and the format pages, Finish opens the report in a tab
		// of its own; then the HTML and XML formats as the report creator runs them (as the batch
		// does) on the signed document
		String out = run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=closeall:20;menuasync:Tools>"
				+ "Create report...;shell:;button:Next >;labels:;button:Next >;button:Finish;activate:;save:" + pdf
				+ ";activate:Signed-signed;" + create + "HTMLReportRendererFactory;saveresult:" + html + ";" + create
				+ "XMLReportRendererFactory;saveresult:" + xml }, "-f", signed.toString());
		// the signature report of the validation (a script on the command line)
		out += run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=closeall:20;activate:;save:" + cli },
				"-perform", "-pt", "JavaScript", "-ps", "var args = Packages.de.obvara.tools.functor.Args.createNamed("
						+ "'document', document); Packages.com.rentatix.security.app.validation.ValidationTools"
						+ ".cliPerformValidationReport(new Packages.de.obvara.tools.functor.FunctorCall(null, args))",
				"-pa", "document=" + signed);
		// the wizard offers the format the desktop shows in a tab: PDF
		java.util.regex.Matcher formats = java.util.regex.Pattern.compile("step labels:: (.*)").matcher(out);
		// The first "step labels:" line lists the formats the wizard offers.
		assertTrue(formats.find() && formats.group(1).contains("PDF") && !formats.group(1).contains("HTML")
				&& !formats.group(1).contains("XML"), out);
		// Both PDF reports, from the wizard and from the command-line script, must hold the same
		// content.
		for (Path report : new Path[] { pdf, cli }) {
			try (PDDocument document = Loader.loadPDF(report.toFile())) {
				// " ?" allows the text extractor to split the file name at "-" and ".".
				assertTrue(text(document).matches(".*Signature report Document: .*Signed- ?signed\\. ?pdf .*Signatures: 1 "
						+ "Signature 1: .*Reason report test .*Timestamps: 0.*"), text(document) + out);
			}
		}
		assertTrue(Files.readString(html).matches("(?s).*<h2>Signatures: 1</h2>.*<td>Reason</td><td>report test</td>.*"),
				Files.readString(html) + out);
		// Matched against the whole file, so it must start with the XML declaration and end with
		// </report> and optional whitespace.
		assertTrue(Files.readString(xml).matches("(?s)<\\?xml .*<report document=\"[^\"]*Signed-signed.pdf\".*"
				+ "<signature [^>]*reason=\"report test\" [^>]*state=\"[^\"]+\".*</report>\\s*"), Files.readString(xml) + out);
	}

	@Test
	void pdfWithUserPasswordOpensAfterItsPasswordIsGiven() throws Exception {
		Path locked = pdf("Locked", 2, false);
		try (PDDocument document = Loader.loadPDF(locked.toFile())) {
			// (RC4 with a 40 bit key)
			document.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy("owner", "user",
					new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
			// Overwrites the file with the encrypted copy: owner password "owner", user password
			// "user".
			document.save(locked.toFile());
		}
		Path unlocked = home.resolve("unlocked.pdf");
		// without "-silent": the password is asked in a dialog; File > Properties, Tools > Remove
		// encryption... with the owner password, saved; then opened again with a wrong password
		String out = run(ToolsProbe.class.getName(), new String[] { "-Dprobe.steps=shell:;text:0=user;button:OK;"
				+ "sleep:1000;activate:;save:" + home.resolve("saved.pdf") + ";menuasync:File>Properties;shell:;table:;"
				+ "close:;menuasync:Tools>Remove encryption...;shell:;text:0=owner;button:Finish;save:" + unlocked
				+ ";open:" + locked + ";shell:;text:0=wrong;button:OK;sleep:2000" }, "-f", locked.toString());
		assertTrue(out.contains("step shell:: Password"), out);
		assertTrue(out.matches("(?s).*step table:: Name=saved\\|.*\\|Pages=2\\|.*Encrypted=yes.*"), out);
		// saved, the document keeps its encryption until it is removed with the owner password
		try (PDDocument document = Loader.loadPDF(home.resolve("saved.pdf").toFile(), "user")) {
			assertTrue(document.isEncrypted(), out);
		}
		assertTrue(out.contains("step button:Finish: enabled=true"), out);
		try (PDDocument document = Loader.loadPDF(unlocked.toFile())) {
			assertFalse(document.isEncrypted(), out);
			assertEquals("Locked page 1 Locked page 2", text(document), out);
		}
		// the wrong password is refused with a message
		assertTrue(out.matches("(?s).*message box .*Locked.pdf.*the password is incorrect.*"), out);
		// a loader with a password provider of its own (a service's, which gives none) does not ask
		// the program's
		ServiceLocator.get().put(IPasswordProvider.class, () -> {
			throw new AssertionError("the program's password provider was asked");
		});
		try {
			// Loading must fail with the null provider alone; asking the service locator's
			// provider would throw AssertionError instead.
			assertThrows(COSLoadException.class, () -> STDocument.createFromBytes(Files.readAllBytes(locked),
					Map.of("passwordProvider", new NullPasswordProvider())));
		} finally {
			// Removed in finally, so the provider does not stay in the locator for other tests in
			// this JVM.
			ServiceLocator.get().remove(IPasswordProvider.class);
		}
	}

	@Test
	void propertiesDialogShowsThePdfProperties() throws Exception {
		String out = probe(pdf("Main", 3, false), "menuasync:File>Properties", "shell:", "table:", "close:");
		assertTrue(out.contains("step shell:: Properties of Main"), out);
		// The table's fields are joined by "|", so each key=value is checked between bars.
		assertTrue(out.matches("(?s).*step table:: Name=Main\\|.*\\|Pages=3\\|Signatures=none\\|Encrypted=no\\|.*"
				+ "Printing=allowed.*"), out);
	}

	/**
	 * The folder the CUPS-PDF printer writes to (the setting "Out" of its configuration).
	 */
	static Path cupsPdfFolder() throws Exception {
		// The output folder used when the configuration sets no "Out".
		String out = "${HOME}/PDF";
		Path config = Paths.get("/etc/cups/cups-pdf.conf");
		if (Files.exists(config)) {
			for (String line : Files.readAllLines(config, StandardCharsets.UTF_8)) {
				// The last "Out " line wins.
				if (line.startsWith("Out ")) {
					out = line.substring(4).trim();
				}
			}
		}
		// Only the ${HOME} and ${USER} placeholders are expanded, from this JVM's properties.
		return Paths.get(out.replace("${HOME}", System.getProperty("user.home")).replace("${USER}",
				System.getProperty("user.name")));
	}

	/**
	 * The PDF the CUPS-PDF printer writes for the job <code>name</code>, waiting for it.
	 */
	static Path printed(String name) throws Exception {
		Path folder = cupsPdfFolder();
		// Up to 300 polls of 100 ms, 30 seconds; null if no file appears.
		for (int i = 0; i < 300; i++) {
			if (Files.isDirectory(folder)) {
				try (Stream<Path> files = Files.list(folder)) {
					// Matched by prefix; the job names carry the current time, so only this job's
					// file matches.
					Path found = files.filter(file -> file.getFileName().toString().startsWith(name)).findFirst()
							.orElse(null);
					if (found != null && Files.size(found) > 0) {
						// the printer may still be writing
						Thread.sleep(500);
						return found;
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void printsToTheCupsPdfPrinterFromTheMenuAndTheCommandLine() throws Exception {
		// The time in the name keeps files from earlier runs from matching.
		String job = "menuprint" + System.currentTimeMillis();
		// The step with an unknown printer runs first; then one print dialog is cancelled and one
		// is printed.
		String out = probe(pdf(job, 3, false), "invoke:Printer|printerName=No such printer|silent=true",
				"menuasync:File>Print...", "awtbutton:Cancel", "menuasync:File>Print...", "awtbutton:Print");
		// a printer that is not there stops the job before it starts
		assertTrue(out.contains("printer 'No such printer' not found"), out);
		assertTrue(out.contains("step awtbutton:Print: pressed in Print"), out);
		// a cancelled print dialog is no failure
		assertFalse(out.contains("NullPointerException"), out);
		Path printed = printed(job);
		assertNotNull(printed, out);
		try (PDDocument document = Loader.loadPDF(printed.toFile())) {
			assertEquals(3, document.getNumberOfPages());
		}
		// Deleted, so files from test runs do not pile up in the folder.
		Files.delete(printed);
		// "-p" prints silently on the default printer
		job = "cliprint" + System.currentTimeMillis();
		out = run(CommonStage.class.getName(), new String[0], "-silent", "-f", pdf(job, 2, false).toString(), "-p", "-e");
		assertFalse(out.contains("CLI ERROR"), out);
		printed = printed(job);
		assertNotNull(printed, out);
		try (PDDocument document = Loader.loadPDF(printed.toFile())) {
			assertEquals(2, document.getNumberOfPages());
		}
		Files.delete(printed);
	}
}
