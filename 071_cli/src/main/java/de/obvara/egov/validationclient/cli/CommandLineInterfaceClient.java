/*
 * Sends PDF files to a remote validation service from the command line, then logs the results and
 * saves the returned reports. main hands the arguments to run, which parses the options and picks
 * one of four modes: listing signature field names, checking a signature container (one combined
 * request or one request per signature), validating a directory of PDFs as a batch, or validating
 * one signature. Each mode that contacts the service builds its client through createClient from
 * the same options. It passes every response to handleValidationResponse, which throws on a server
 * error, and only then writes a report if a report name was given. Report files produced by
 * writeBatchReport and the single-response writeReport are placed by reportFile, which keeps only
 * the base name of the server-supplied file name.
 */
package de.obvara.egov.validationclient.cli;

import ch.admin.suis.client.core.service.IValidationServiceClient;
import ch.admin.suis.client.core.service.ValidationServiceClientBuilder;
import ch.admin.suis.client.core.service.to.FileRequest;
import ch.admin.suis.validator.rest.to.response.FileReport;
import ch.admin.suis.validator.rest.to.response.ShortReport;
import ch.admin.suis.validator.rest.to.response.SignatureCoverageStatus;
import ch.admin.suis.validator.rest.to.response.SignatureReport;
import ch.admin.suis.validator.rest.to.response.ValidationResponse;

import de.obvara.aaa.authenticate.impl.UserPasswordCredential;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.pdf.pd.PDPage;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.ssl.SslContextBuilder;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.logging.slf4j.SLF4JBridgeHandler;
import de.obvara.tools.string.StringTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

public class CommandLineInterfaceClient {

	/**
	 * Unchecked exception carrying the server's error text; main catches it to log only the
	 * message and exit with status 1.
	 */
	private static class ResponseException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public ResponseException(ValidationResponse response) {
			super("Got an error from server: " + response.getError());
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(CommandLineInterfaceClient.class);


	static {
		// Runs once when the class loads, before main starts.
		SLF4JBridgeHandler.removeHandlersForRootLogger();
		// Position 1 makes BouncyCastle the first provider consulted, so the KeyStore lookups in
		// createClient go to it first.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * Exit status is 0 on normal return and 1 for argument errors and server error responses,
	 * which are logged as the message only. Any other exception, including the
	 * IllegalArgumentException from runBatch, gives status 2 and is logged with its stack trace.
	 */
	public static void main(String[] args) {
		CommandLineInterfaceClient cliClient = new CommandLineInterfaceClient();
		try {
			cliClient.run(args);

		} catch (CommandLine.ParameterException | ResponseException ex) {
			Log.error(ex.getMessage());
			System.exit(1);

		} catch (Exception ex) {
			Log.error("Unexpected exception", ex);
			System.exit(2);
		}
	}


	/**
	 * Writes one complete entry with the whole content held in memory.
	 */
	private void addZipEntry(ZipOutputStream zos, String entryName, byte[] content)
			throws IOException {
		ZipEntry entry = new ZipEntry(entryName);
		zos.putNextEntry(entry);
		zos.write(content);
		zos.closeEntry();
	}


	/**
	 * The service URL and wire logging (the dump flag) are always set. Three optional steps
	 * follow: basic credentials when a username is set, a client key store for TLS when a
	 * certificate option is given, and a proxy when one is given. Key store security errors are
	 * rethrown wrapped in IOException.
	 */
	protected IValidationServiceClient createClient(CommandLineInterfaceClientOptions options)
			throws IOException, NoSuchAlgorithmException {
		ValidationServiceClientBuilder builder = ValidationServiceClientBuilder.newBuilder()
				.serviceUrl(options.getUrl()).wireLogging(options.isDump());

		// basic authentication
		String username = options.getUsername();
		// A password is only used together with a username; a username with a null or empty
		// password still gets a credential, carrying an empty secret.
		if (!StringTools.isEmpty(username)) {
			String password = options.getPassword();
			if (StringTools.isEmpty(password)) {
				builder.credential(new UserPasswordCredential(username, Secret.EMPTY));

			} else {
				builder.credential(new UserPasswordCredential(username, Secret.hide(password.toCharArray())));
			}
		}

		// key store
		OptionCertificate certificate = options.getCertificate();
		if (certificate != null) {
			try {
				KeyStore keyStore = null;
				try (InputStream stream =
						new BufferedInputStream(new FileInputStream(certificate.getFileName()))) {
					// try to guess key store type: PKCS12 vs JKS
					stream.mark(4);
					// The first four bytes are compared with a fixed signature: a match selects
					// JKS, and anything else selects PKCS12. That includes a file shorter than
					// four bytes, where the unread array slots stay zero.
					byte[] magic = new byte[4];
					stream.read(magic);
					if (magic[0] == (byte) 0xfe && magic[1] == (byte) 0xed &&
							magic[2] == (byte) 0xfe && magic[3] == (byte) 0xed) {
						keyStore = KeyStore.getInstance("JKS");
					} else {
						keyStore = KeyStore.getInstance("PKCS12");
					}
					// Rewinding to the mark lets load read the file from its first byte; this is
					// valid because only four bytes were read after mark(4).
					stream.reset();
					Secret password = certificate.getPassword();
					// A missing certificate password is passed to load as null rather than as an
					// empty array.
					keyStore.load(stream, password == null ? null : password.getChars());
				}
				// Only the key store is set on the SSL builder here; no trust store is configured
				// in this method.
				SslContextBuilder sslContextBuilder = SslContextBuilder.create();
				sslContextBuilder.setKeyStore(keyStore);
				builder.sslContext(sslContextBuilder.createSslContext());
			} catch (GeneralSecurityException ex) {
				throw new IOException(ex);
			}
		}

		// proxy
		OptionProxy proxy = options.getProxy();
		if (proxy != null) {
			// Host, port and proxy credential are all taken from the single proxy option when it
			// is present.
			builder.proxyHost(proxy.getHost()).proxyPort(proxy.getPort()).proxyCredential(proxy.getCredential());
		}

		return builder.build();
	}


	/**
	 * Parses the PDF from disk and returns its signature container entries, whose form fields
	 * supply the names callers print or send. A parse failure (COSLoadException) is rethrown as
	 * IOException, so callers only deal with I/O errors.
	 */
	protected List<PDFSignatureContainerEntry> extractContainerEntries(File pdfFile) throws IOException {
		PDFSignatureContainer container;
		try {
			container = PDFSignatureContainer.createSignatureContainer(PDDocument.createFromLocator(new FileLocator(pdfFile)));
		} catch (COSLoadException ex) {
			throw new IOException(ex);
		}
		return container.getEntries();
	}


	/**
	 * The error check comes first, so an error response is never logged as file results. Otherwise
	 * each file report logs its name, validity, the modification flag and the mandator flag, then
	 * each signature's individual checks. The coverage line appears only for documents modified
	 * after the last signature, and it logs true only for MODIFIED_ACCEPTABLE.
	 */
	protected void handleValidationResponse(ValidationResponse response) {
		if (response.getError() != null) {
			Log.error("Got error response: {}", response.getError());
			throw new ResponseException(response);
		}
		for (FileReport fileRep : response.getFileReports()) {
			Log.info("Name of validated document: {}", fileRep.getDocumentName());
			Log.info("Validity of file report: {}", fileRep.isValid());
			Log.info("was the document modified after last signature?: {}", fileRep.isDocModifiedAfterLastSignature());
			if (fileRep.isDocModifiedAfterLastSignature()) {
				Log.info("are the modifications acceptable (LTV, on whitelist)?: {}", fileRep.getSignatureCoverageStatus() == SignatureCoverageStatus.MODIFIED_ACCEPTABLE);
			}
			Log.info("mandator requirements not met?: {}", fileRep.mandatorRequirementsNotMet());
			for (SignatureReport sigRep : fileRep.getSignatureReports()) {
				Log.info("results for signature with name: {}", sigRep.getSignatureName());
				for (ShortReport shortRep : sigRep.getReports()) {
					Log.info("Name of check: {} status: {}", shortRep.getMessage(), shortRep.getValid());
				}
			}
		}
	}


	/**
	 * Precedence: listing beats the container check, which beats batch mode, and single-signature
	 * validation is the fallback. For example, with both the list flag and a batch directory set,
	 * only the listing runs.
	 */
	protected void run(CommandLineInterfaceClientOptions options) throws IOException, NoSuchAlgorithmException {
		if (options.isList()) {
			runList(options);
		} else if (options.isContainerCheck()) {
			runContainerCheck(options);
		} else if (options.getBatchInputDir() != null) {
			runBatch(options);
		} else {
			runSignature(options);
		}
	}


	/**
	 * On a parse error the usage text goes to stderr and the exception is rethrown, so main exits
	 * with status 1.
	 */
	protected void run(String[] args) throws IOException, NoSuchAlgorithmException {
		try {
			CommandLineInterfaceClientOptions options = CommandLineInterfaceClientOptions.buildFromArgs(args);
			run(options);
		} catch (CommandLine.ParameterException ex) {
			ex.getCommandLine().usage(System.err);
			throw ex;
		}
	}


	protected void runContainerCheck(CommandLineInterfaceClientOptions options) throws IOException,
			NoSuchAlgorithmException {
		// Only the exact value "container" selects one request per signature; any other value,
		// including null, takes the combined path.
		if ("container".equals(options.getOutputstyle())) {
			runContainerCheckSeparate(options);
		} else {
			runContainerCheckCombined(options);
		}
	}


	/**
	 * Sends the whole PDF as a single file request. The report flag is true only when a report
	 * name is set, and the same name is passed to the service and used for the local file.
	 */
	protected void runContainerCheckCombined(CommandLineInterfaceClientOptions options) throws IOException,
			NoSuchAlgorithmException {
		File pdfFile = new File(options.getPdffile());
		FileRequest fileRequest = new FileRequest(pdfFile, options.getMandator());
		IValidationServiceClient client = createClient(options);
		ValidationResponse response = client.validateOneRequest(Collections.singletonList(fileRequest),
				!StringTools.isEmpty(options.getReport()),
				options.getServiceUserOrganization(),
				options.getServiceUserName(),
				options.getLang().name(),
				options.getReport(),
				options.isDump(),
				options.isUnsigned());
		handleValidationResponse(response);

		if (!StringTools.isEmpty(options.getReport())) {
			writeReport(response, options.getReport());
		}
	}


	/**
	 * Each signature gets its own service call with the full file bytes read from disk again, and
	 * the signature's qualified name plus ".pdf" is sent as the report name. For example,
	 * signatures "Sig1" and "Sig2" give two calls with report names "Sig1.pdf" and "Sig2.pdf". All
	 * calls finish before any response is checked.
	 */
	protected void runContainerCheckSeparate(CommandLineInterfaceClientOptions options) throws IOException, NoSuchAlgorithmException {
		File pdfFile = new File(options.getPdffile());
		List<PDFSignatureContainerEntry> signatureEntries = extractContainerEntries(pdfFile);
		IValidationServiceClient client = createClient(options);
		List<ValidationResponse> responses = new ArrayList<>(signatureEntries.size());
		for (PDFSignatureContainerEntry signatureEntry : signatureEntries) {
			String signatureName = signatureEntry.getPDSignature().getAcroFormField().getQualifiedName();
			responses.add(client.validateOneSignature(
					FileTools.getBytes(pdfFile),
					options.getMandator(),
					!StringTools.isEmpty(options.getReport()),
					signatureName,
					pdfFile.getName(),
					options.getServiceUserOrganization(),
					options.getServiceUserName(),
					options.getLang().name(),
					signatureName + ".pdf",
					options.isDump()));
		}

		// Responses are checked in request order, and the first one carrying an error is thrown at
		// once. Later responses are then not logged and no combined report is written.
		for (ValidationResponse response : responses) {
			ResponseException exception = null;
			try {
				handleValidationResponse(response);
			} catch (ResponseException ex) {
				if (exception == null) {
					exception = ex;
				}
			}
			if (exception != null) {
				throw exception;
			}
		}

		// The combined container PDF is written straight to the given report path, not through
		// reportFile.
		if (!StringTools.isEmpty(options.getReport())) {
			writeReport(new File(options.getReport()), responses);
		}
	}


	/**
	 * Prints the file name, then each signature's qualified field name indented by three spaces;
	 * the service is never contacted.
	 */
	protected void runList(CommandLineInterfaceClientOptions options) throws IOException {
		File pdfFile = new File(options.getPdffile());
		System.out.println(pdfFile.getName());
		List<PDFSignatureContainerEntry> signatureEntries = extractContainerEntries(pdfFile);
		signatureEntries.forEach((signatureEntry) -> {
			System.out.println("   " + signatureEntry.getPDSignature().getAcroFormField().getQualifiedName());
		});
	}


	/**
	 * A single call validates the signature named by the signature option, and the response is
	 * then checked and optionally saved.
	 */
	protected void runSignature(CommandLineInterfaceClientOptions options) throws IOException, NoSuchAlgorithmException {
		File pdfFile = new File(options.getPdffile());
		IValidationServiceClient client = createClient(options);
		ValidationResponse response = client.validateOneSignature(
				FileTools.getBytes(pdfFile),
				options.getMandator(),
				!StringTools.isEmpty(options.getReport()),
				options.getSignature(),
				pdfFile.getName(),
				options.getServiceUserOrganization(),
				options.getServiceUserName(),
				options.getLang().name(),
				options.getReport(),
				options.isDump());
		handleValidationResponse(response);
		if (!StringTools.isEmpty(options.getReport())) {
			writeReport(response, options.getReport());
		}
	}


	protected void runBatch(CommandLineInterfaceClientOptions options) throws IOException, NoSuchAlgorithmException {
		Path inputDir = Paths.get(options.getBatchInputDir());
		if (!Files.isDirectory(inputDir)) {
			throw new IllegalArgumentException(
					"argument --batch-input-dir is not a directory: " + inputDir.toAbsolutePath());
		}

		// gather PDF files in the directory
		List<Path> pdfPaths;
		// Only direct children of the directory are listed, not subdirectories. The extension test
		// uses Locale.ROOT, so "A.PDF" matches whatever the default locale is, and request order
		// follows the directory listing order.
		try (var stream = Files.list(inputDir)) {
			pdfPaths = stream
					.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".pdf"))
					.toList();
		}
		// An empty selection is rejected before any client is built or any request is sent.
		if (pdfPaths.isEmpty()) {
			throw new IllegalArgumentException(
					"No PDF files found in --batch-input-dir: " + inputDir.toAbsolutePath());
		}

		List<FileRequest> requests = new ArrayList<>();
		// Every file in the batch is sent with the same mandator.
		String clientMandator = options.getMandator();
		for (Path p : pdfPaths) {
			requests.add(new FileRequest(p.toFile(), clientMandator));
		}

		IValidationServiceClient client = createClient(options);
		// One request for all files, using the ZIP variant of the call; the unsigned flag is
		// passed as in combined mode.
		ValidationResponse response = client.validateOneRequestZip(
				requests,
				options.getServiceUserOrganization(),
				options.getServiceUserName(),
				options.getLang().name(),
				options.getReport(),
				options.isDump(),
				options.isUnsigned());
		handleValidationResponse(response);

		// write the report PDF files into a ZIP
		if (!StringTools.isEmpty(options.getReport())) {
			writeBatchReport(response, options.getReport());
		}
	}

	/**
	 * Keeps only the base name of the server-supplied name, so directory parts in it are dropped,
	 * and rejects "", "." and "..". The directory is the parent of the requested report path, or
	 * the working directory when there is none. Example: requested "out/r.pdf" and server name
	 * "x/result.pdf" give "out/result.pdf".
	 */
	private static File reportFile(String requestedReport, String outputFileName) throws IOException {
		String name = new File(outputFileName).getName();
		if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			throw new IOException("Invalid report file name: " + outputFileName);
		}
		File parent = requestedReport == null ? null : new File(requestedReport).getParentFile();
		return parent == null ? new File(name) : new File(parent, name);
	}


	/**
	 * Builds a one-page PDF showing one line of 12 pt Helvetica near the top-left, at (36, 790),
	 * and attaches each response's report as an embedded file keyed by its output file name.
	 */
	protected void writeReport(File file, List<ValidationResponse> responses) throws IOException {
		PDDocument document = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		document.addPageNode(page);
		CSCreator creator = CSCreator.createNew(page);
		// The save and restore calls bracket the text operations so the page's graphics state is
		// left unchanged afterwards.
		creator.saveState();
		creator.textBegin();
		creator.textLineMove(36, 790);
		creator.textSetFont(null, PDFontTools.createBuiltinFont("Helvetica"), 12);
		byte[] text = "PDF container, see attached files".getBytes();
		creator.textShow(text, 0, text.length);
		creator.textEnd();
		creator.restoreState();
		creator.close();

		// The catalog's Names dictionary gets a single EmbeddedFiles entry pointing at the name
		// tree filled below.
		COSDictionary namesDict = COSDictionary.create(1);
		CDSNameTreeNode embeddedFilesNode = CDSNameTreeNode.createRootLeaf();
		responses.forEach((response) -> {
			PDFileSpecification fileSpec = PDFileSpecification.META.createNew();
			// The same name and the same embedded stream are set under both the F and UF keys.
			fileSpec.setFileSpecificationString(PDFileSpecification.DK_F, response.getPdfOutputFileName());
			fileSpec.setFileSpecificationString(PDFileSpecification.DK_UF, response.getPdfOutputFileName());
			PDEmbeddedFile embeddedFile = PDEmbeddedFile.META.createNew();
			embeddedFile.setBytes(response.getPdfReport());
			fileSpec.setEmbeddedFile(PDFileSpecification.DK_F, embeddedFile);
			fileSpec.setEmbeddedFile(PDFileSpecification.DK_UF, embeddedFile);
			embeddedFilesNode.put(COSString.create(response.getPdfOutputFileName()), fileSpec.cosGetObject());
		});
		namesDict.put(COSCatalog.DK_EmbeddedFiles, embeddedFilesNode.cosGetObject());
		document.getCatalog().cosSetNames(namesDict);
		document.save(new FileLocator(file));
	}

	/**
	 * Saves a ZIP with:
	 * - The batch PDF report (response.getPdfReport())
	 * - One PDF per FileReport (fr.getPdfReport())
	 */
	protected void writeBatchReport(ValidationResponse response) throws IOException {
		writeBatchReport(response, null);
	}

	/**
	 * The ZIP name is the server's output name, with ".zip" appended unless it already ends that
	 * way (case-sensitive): "batch.pdf" becomes "batch.pdf.zip".
	 */
	private void writeBatchReport(ValidationResponse response, String requestedReport) throws IOException {
		// Prepare the ZIP file
		String zipFileName;
		if (response.getPdfOutputFileName().endsWith(".zip")) {
			zipFileName =  response.getPdfOutputFileName();
		} else {
			zipFileName =  response.getPdfOutputFileName() + ".zip";
		}
		File zipFile = reportFile(requestedReport, zipFileName);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// 1) Add the main batch PDF report to the ZIP
			byte[] batchReport = response.getPdfReport();
			// A null or empty batch report is skipped with a warning, so the ZIP may hold only
			// per-file entries, or none.
			if (batchReport != null && batchReport.length > 0) {
				// use a fixed name "batch_report.pdf" in the ZIP
				addZipEntry(zos, "batch_report.pdf", batchReport);
			} else {
				Log.warn("Batch PDF report is empty; ignoring inclusion of {}", response.getPdfOutputFileName());
			}

			// 2) Add each FileReport's PDF to the ZIP
			for (FileReport fr : response.getFileReports()) {
				byte[] filePdf = fr.getPdfReport();
				if (filePdf == null || filePdf.length == 0) {
					Log.warn("File report PDF is empty for document {}; ignoring.", fr.getDocumentName());
					continue;
				}
				// The ZIP entry name is derived from the document name
				// e.g. "signed.pdf_report.pdf"
				String fileName = fr.getDocumentName() + "_report.pdf";
				// Two file reports with the same document name give the same entry name, and
				// ZipOutputStream rejects a duplicate entry with a ZipException.
				addZipEntry(zos, fileName, filePdf);
			}
		}

		Log.info("Wrote batch ZIP at location: {}", zipFile.getAbsolutePath());
	}

	/**
	 * A null requested report makes reportFile place the file in the working directory.
	 */
	protected void writeReport(ValidationResponse response) throws IOException {
		writeReport(response, null);
	}

	/**
	 * The report bytes are written as received, and FileOutputStream replaces any existing file of
	 * that name.
	 */
	private void writeReport(ValidationResponse response, String requestedReport) throws IOException {
		File file = reportFile(requestedReport, response.getPdfOutputFileName());
		try (OutputStream stream = new FileOutputStream(file)) {
			stream.write(response.getPdfReport());
		}
		Log.info("Wrote report at location: {}", file.getAbsolutePath());
	}
}
