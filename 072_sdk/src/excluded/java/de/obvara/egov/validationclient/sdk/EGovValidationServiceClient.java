/*
 * Sends signature-validation requests to a remote service over JAX-RS and returns the parsed JSON
 * responses, after checking a product license before each public call. The constructor takes a
 * prepared WebTarget and immediately installs a classpath license plus any license the service
 * serves at its license path. Each validation entry point builds a ServiceInput with
 * ServiceInputBuilder from files, streams, raw document bytes or a CMS signature, then POSTs it
 * through the shared invokeTarget helpers to the API path. The shorter overloads only fill in
 * false for logging and for unsigned-file handling. The tree variant walks a PdfEntry hierarchy
 * and sends one single-signature request per marked entry.
 */
package de.obvara.egov.validationclient.sdk;

import ch.admin.suis.client.core.service.IValidationServiceClient;
import ch.admin.suis.client.core.service.to.FileRequest;
import ch.admin.suis.client.core.service.to.PdfEntry;
import ch.admin.suis.client.core.service.to.StreamRequest;
import ch.admin.suis.client.core.service.to.UserRequest;
import ch.admin.suis.validator.rest.to.Mandator;
import ch.admin.suis.validator.rest.to.ServiceInput;
import ch.admin.suis.validator.rest.to.SignatureTO;
import ch.admin.suis.validator.rest.to.response.FileReport;
import ch.admin.suis.validator.rest.to.response.SignatureReport;
import ch.admin.suis.validator.rest.to.response.ValidatableFile;
import ch.admin.suis.validator.rest.to.response.ValidationResponse;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.collection.MapTools;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseLoader;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseRepository;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.locator.ByteArrayLocator;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.bouncycastle.cms.CMSSignedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client talking to a Suis service.
 */
public class EGovValidationServiceClient implements IValidationServiceClient {

	/**
	 * Resolved relative to the base target; every validation request in this class is POSTed to
	 * this path.
	 */
	private static final String API_PATH = "service/api";

	private static final String LICENSE_PATH = "service/api/license";

	private static final String PRODUCT_ID = "de.obvara.product.egov.validationclient";

	/**
	 * Product descriptor that checkLicense passes to the license environment; its version comes
	 * from the package manifest, or from the fallback in PACKAGE when the manifest has none.
	 */
	private static final LicenseProduct LICENSE_PRODUCT = LicenseTools.createProduct(EGovValidationServiceClient.class,
			PRODUCT_ID, PACKAGE.ImplementationVersion, false);

	private static final Logger Log = LoggerFactory.getLogger(EGovValidationServiceClient.class);

	/**
	 * Base target that carries the logging and authentication features registered by the builder;
	 * the paths derived from it in invokeTarget and loadLicenses inherit them.
	 */
	private final WebTarget target;

	/**
	 * Construction fetches the remote license, so creating a client makes a network call. A failed
	 * fetch is only logged and the client is still returned; whether later calls pass checkLicense
	 * then depends on whichever licenses were installed.
	 */
	public EGovValidationServiceClient(WebTarget target) {
		this.target = target;
		loadLicenses();
	}

	/**
	 * Called first by every public request method, so an unauthorized product fails with
	 * LicenseException before any request is sent.
	 */
	protected void checkLicense() {
		if (!LicenseEnvironment.get().getLicenseProductState(LICENSE_PRODUCT).isAuthorized()) {
			throw new LicenseException("No valid license found.");
		}
	}

	protected LicenseProduct createLicenseProduct() {
		LicenseProduct product = new LicenseProduct();
		product.setId(PRODUCT_ID);
		product.setVersion(ApplicationComponent.get().getVersion());
		product.setMain(true);
		product.setContext(this);
		return product;
	}

	@Override
	public Mandator[] getAllMandators(Locale locale) {
		// An IOException is logged and swallowed, so callers get an empty array instead of an
		// exception; an empty result can therefore mean either no mandators or a failed call.
		checkLicense();
		try {
			return invokeTarget("service/getMandators", null, MapTools.with("language", locale.getLanguage()),
					Mandator[].class);
		} catch (IOException ex) {
			Log.error(ex.getMessage(), ex);
		}
		return new Mandator[0];
	}

	/**
	 * Shared transport helper: a null request selects GET, and anything else is serialized as JSON
	 * and POSTed. JSON is always requested and deserialized into responseClass, and a null query
	 * adds no parameters. For example, path service/getMandators with {language=de} becomes GET
	 * .../service/getMandators?language=de.
	 */
	protected <T> T invokeTarget(String path, Object request, Map<String, Object> query, Class<T> responseClass)
														throws IOException {
		// This local variable shadows the field and is reassigned per parameter, so the shared
		// base target is never altered.
		WebTarget target = this.target.path(path);
		if (query != null) {
			// WebTarget is immutable, each queryParam call yields a new instance
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				target = target.queryParam(entry.getKey(), entry.getValue());
			}
		}
		Invocation.Builder builder = target.request().accept(MediaType.APPLICATION_JSON);
		if (request == null) {
			return builder.get(responseClass);
		}
		return builder.post(Entity.entity(request, MediaType.APPLICATION_JSON), responseClass);
	}

	/**
	 * Logging runs only after the call has returned, so a request that throws is not logged here.
	 * With log false, the response passes through unchanged.
	 */
	protected ValidationResponse invokeTarget(String path, ServiceInput serviceInput, boolean log)
														throws IOException {
		ValidationResponse validationResponse = invokeTarget(path, serviceInput, null, ValidationResponse.class);
		if (log) {
			Log.info("Request = " + serviceInput);
			for (ValidatableFile validatableFile : serviceInput.getValidatableFiles()) {
				Log.info("Files to validate :");
				Log.info(validatableFile.toString());
				Log.info("Signatures in {} :", validatableFile.getDocumentName());
				for (SignatureTO sig : validatableFile.getSignatures()) {
					Log.info(sig.toString());
				}
			}
			Log.info("Response = {}", validationResponse);
			Log.info("File reports:");
			for (FileReport fileReport : validationResponse.getFileReports()) {
				Log.info(fileReport.toString());
				Log.info("Validity of file report is {}", fileReport.isValid());
				Log.info("Document modified after last signature: " + fileReport.isDocModifiedAfterLastSignature());
				for (SignatureReport signatureReport : fileReport.getSignatureReports()) {
					Log.info("Signature {} is {}", signatureReport.getSignatureName(), signatureReport.isValid());
				}
			}
		}
		return validationResponse;
	}

	protected void loadLicense(WebTarget target, LicenseRepository licenseRepository) {
		byte[] licenseData;
		try {
			// Any failure, including an HTTP error status, ends loading at info level and leaves
			// the repository untouched.
			licenseData = target.request().accept(MediaType.APPLICATION_XML).get(byte[].class);
		} catch (Exception e) {
			Log.info("no license available at '" + target.getUri() + "'", e);
			Log.trace("error fetching license: " + e.getMessage(), e);
			return;
		}

		// Wraps the downloaded bytes under a file name so that LicenseTools can read them the same
		// way it reads a license file.
		ByteArrayLocator licenseLocator = new ByteArrayLocator(licenseData, "license.lic");
		try {
			List<License> licenses = LicenseTools.loadLicense(licenseLocator);
			// Each license contained in the data is added to the given repository; a parse failure
			// adds none and is only logged.
			licenses.stream().forEach(license -> licenseRepository.addLicense(license));
			Log.info("loaded license from '{}'", target.getUri());
		} catch (LicenseException e) {
			Log.info("cannot load license from '" + target.getUri() + "'");
			Log.trace("error loading license: " + e.getMessage(), e);
		}
	}

	protected void loadLicenses() {
		LicenseLoader licenseLoader = new LicenseLoader();
		// The classpath license is installed before the remote one is fetched, so it is present
		// even when the service offers none.
		licenseLoader.setLocation("classpath:license.lic");
		licenseLoader.install();

		WebTarget licenseTarget = target.path(LICENSE_PATH);
		loadLicense(licenseTarget, LicenseEnvironment.get().getLicenseRepositoryRoot());
	}

	@Override
	public List<ValidationResponse> validateMultipleRequests(UserRequest request, boolean pdfReport)
														throws NoSuchAlgorithmException, IOException {
		// Delegates with doLogs set to false.
		return validateMultipleRequests(request, pdfReport, false);
	}

	@Override
	public List<ValidationResponse> validateMultipleRequests(UserRequest userRequest, boolean pdfReport, boolean doLogs)
														throws NoSuchAlgorithmException, IOException {
		checkLicense();
		List<ValidationResponse> validationResponses = new ArrayList<>();
		// Depth-first walk with an explicit stack. The seen set uses PdfEntry equality to stop an
		// entry that appears under several parents, or in a cycle, from being validated twice.
		Set<PdfEntry> seen = new HashSet<>();
		Stack<PdfEntry> stack = new Stack<>();
		stack.add(userRequest.getRootNode());
		while (!stack.isEmpty()) {
			PdfEntry pdfEntry = stack.pop();
			if (seen.contains(pdfEntry)) {
				continue;
			}
			seen.add(pdfEntry);
			// Children are pushed before this entry is validated and popped in LIFO order. For
			// example, a root with children A then B produces responses for root, B, A, with each
			// included only when its isCheck is true.
			stack.addAll(pdfEntry.getChildren());
			if (pdfEntry.isCheck()) {
				// Each checked entry sends its own request, and the document name is always the
				// user's chosen file rather than the entry's. If no entry is checked, the returned
				// list is empty.
				validationResponses.add(validateOneSignature(pdfEntry.getFilePart(), pdfEntry.getChosenClient(),
					pdfReport, pdfEntry.getName(), userRequest.getChosenFile().getName(), userRequest.getUserOrg(),
					userRequest.getUserName(), userRequest.getLanguage(), pdfEntry.getChosenFileName(), doLogs));
			}
		}
		return validationResponses;
	}

	/* Validation from FileRequest */

	@Override
	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		// Delegates with logging and processing of unsigned files both disabled.
		return validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
			false, false);

	}

	@Override
	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName, boolean doLogs)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		return validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
			doLogs, false);

	}

	@Override
	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName, boolean doLogs,
														boolean processUnsignedFiles)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		checkLicense();
		// An IllegalArgumentException raised while building the input is not caught here and
		// propagates to the caller.
		ServiceInput request = new ServiceInputBuilder()
			.addFileRequests(filesToValidate)
			.userName(userName)
			.userOrganization(userOrganization)
			.language(language)
			.pdfReport(pdfReport)
			.pdfReportName(pdfReportName)
			.processUnsignedFiles(processUnsignedFiles)
			.build();
		return invokeTarget(API_PATH, request, doLogs);
	}

	/* Validation from StreamRequest */

	@Override
	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		return validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
			false, false);

	}

	@Override
	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName, boolean doLogs)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		return validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
			doLogs, false);

	}

	@Override
	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
														String userOrganization, String userName, String language,
														String pdfReportName, boolean doLogs,
														boolean processUnsignedFiles)
														throws NoSuchAlgorithmException, IOException,
														IllegalArgumentException {
		checkLicense();
		// Same flow as the file variant, but the input comes from stream requests; builder errors
		// propagate in the same way.
		ServiceInput request = new ServiceInputBuilder()
			.addStreamRequests(filesToValidate)
			.userName(userName)
			.userOrganization(userOrganization)
			.language(language)
			.pdfReport(pdfReport)
			.pdfReportName(pdfReportName)
			.processUnsignedFiles(processUnsignedFiles)
			.build();
		return invokeTarget(API_PATH, request, doLogs);
	}

	/* Validation from Signature from file */

	@Override
	public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
														String sigName, String docName, String userOrganization,
														String userName, String language, String pdfReportName)
														throws NoSuchAlgorithmException, IOException {
		return validateOneSignature(fileToValidate, client, pdfReport, sigName, docName, userOrganization, userName,
			language, pdfReportName, false);
	}

	@Override
	public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
														String sigName, String docName, String userOrganization,
														String userName, String language, String pdfReportName,
														boolean doLogs)
														throws NoSuchAlgorithmException, IOException {
		checkLicense();
		ServiceInput request;
		try {
			// An IllegalArgumentException from the builder becomes a response whose error field
			// holds the message, so callers see the problem in the result. The file and stream
			// variants instead let it propagate.
			request = new ServiceInputBuilder()
				.addDocumentBytes(fileToValidate, docName, client)
				.userName(userName)
				.userOrganization(userOrganization)
				.language(language)
				.pdfReport(pdfReport)
				.pdfReportName(pdfReportName)
				.fieldName(sigName)
				.build();
		} catch (IllegalArgumentException ex) {
			ValidationResponse response = new ValidationResponse();
			response.setError(ex.getMessage());
			return response;
		}
		return invokeTarget(API_PATH, request, doLogs);
	}

	/* Validation from CMS Signature */

	@Override
	public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client) throws IOException {
		return validatePkcs7(pkcs7, plainHash, client, false);
	}

	@Override
	public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client, boolean doLogs)
														throws IOException {
		checkLicense();
		ServiceInput request;
		try {
			// A NoSuchAlgorithmException from addCmsBytes is turned into an unchecked
			// UnreachableCodeError, which is why this method declares only IOException.
			request = new ServiceInputBuilder()
				.addCmsBytes(pkcs7, plainHash, client)
				.build();
		} catch (NoSuchAlgorithmException ex) {
			throw new UnreachableCodeError();
		}
		return invokeTarget(API_PATH, request, doLogs);
	}

}
