/*
 * Calls a remote signature-validation REST service, refusing every request unless a product
 * license is authorized. The constructor stores the base WebTarget and loads licenses at once:
 * first a classpath license, then one fetched from the service's license path into the root
 * repository. Each request path calls checkLicense first, builds a ServiceInput through
 * ServiceInputBuilder and sends it as JSON through the generic invokeTarget. The ServiceInput
 * overload of invokeTarget can also log request and response. validateMultipleRequests walks a
 * tree of PdfEntry nodes and sends one single-signature request for each node marked for checking.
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

public class EGovValidationServiceClient implements IValidationServiceClient {

	/**
	 * Relative path for validation posts; the methods that use the literal "service/api" reach the
	 * same endpoint.
	 */
	private static final String API_PATH = "service/api";

	/**
	 * Appended to the base target in loadLicenses to fetch the license the service hands out.
	 */
	private static final String LICENSE_PATH = "service/api/license";

	private static final String PRODUCT_ID = "de.obvara.product.egov.validationclient";

	private static final Logger Log = LoggerFactory.getLogger(EGovValidationServiceClient.class);
	/**
	 * Created once when the class loads; checkLicense asks the LicenseEnvironment whether this
	 * product is authorized.
	 */
	private static final LicenseProduct LICENSE_PRODUCT = LicenseTools.createProduct(EGovValidationServiceClient.class,
			PRODUCT_ID, PACKAGE.ImplementationVersion, false);

	/**
	 * Base target of the service; calls derive child targets with path and never replace this one.
	 */
	private final WebTarget target;

	/**
	 * The license fetch runs here, so building a client contacts the service, but a failed fetch
	 * is only logged and does not abort construction.
	 */
	public EGovValidationServiceClient(WebTarget target) {
		super();
		this.target = target;
		loadLicenses();
	}

	/**
	 * Guard at the start of every request path; throwing here means no request reaches the service
	 * without an authorized product.
	 */
	protected void checkLicense() {
		if (!LicenseEnvironment.get().getLicenseProductState(LICENSE_PRODUCT).isAuthorized()) {
			throw new LicenseException("No valid license found.");
		}
	}

	/**
	 * Unlike LICENSE_PRODUCT, this takes its version from the running ApplicationComponent and
	 * marks the product as main, with this client as context.
	 */
	protected LicenseProduct createLicenseProduct() {
		LicenseProduct product = new LicenseProduct();
		product.setId(PRODUCT_ID);
		product.setVersion(ApplicationComponent.get().getVersion());
		product.setMain(true);
		product.setContext(this);
		return product;
	}

	/**
	 * A null request makes invokeTarget issue a GET; for Locale.GERMAN the query becomes
	 * language=de. An IOException yields an empty array instead of propagating.
	 */
	public Mandator[] getAllMandators(Locale locale) {
		checkLicense();
		try {
			return invokeTarget("service/getMandators", null,
					MapTools.with(new Object[] { "language", locale.getLanguage() }), Mandator[].class);
		} catch (IOException ex) {
			Log.error(ex.getMessage(), ex);
			return new Mandator[0];
		}
	}

	/**
	 * The request argument picks the HTTP method: null gives a GET, anything else is posted as a
	 * JSON body; the response is read as JSON into responseClass.
	 */
	protected <T> T invokeTarget(String path, Object request, Map<String, Object> query, Class<T> responseClass)
			throws IOException {
		WebTarget target = this.target.path(path);
		if (query != null) {
			// queryParam returns a new target, so keep the result
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				target = target.queryParam(entry.getKey(), entry.getValue());
			}
		}
		Invocation.Builder builder = target.request().accept(MediaType.APPLICATION_JSON);
		if (request == null) {
			// for example getMandators
			return builder.get(responseClass);
		}
		return builder.post(Entity.entity(request, MediaType.APPLICATION_JSON), responseClass);
	}

	/**
	 * Logging happens only after the service answered, so a call that throws logs neither request
	 * nor response.
	 */
	protected ValidationResponse invokeTarget(String path, ServiceInput serviceInput, boolean log) throws IOException {
		ValidationResponse validationResponse = invokeTarget(path, serviceInput, null, ValidationResponse.class);
		if (log) {
			Log.info("Request = " + serviceInput);
			// Each file is logged with its name and every signature it carries.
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
			// Each file report is logged with its validity, whether the document changed after the
			// last signature, and the validity of each signature.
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

	/**
	 * Every failure is swallowed: a fetch error or an unparsable license is logged and the method
	 * returns. The client then runs with whatever licenses were already installed, and
	 * checkLicense decides later.
	 */
	protected void loadLicense(WebTarget target, LicenseRepository licenseRepository) {
		byte[] licenseData;
		try {
			Invocation.Builder builder = target.request().accept("application/xml");
			licenseData = builder.get(byte[].class);
		} catch (Exception e) {
			Log.info("no license available at '" + target.getUri() + "'", e);
			Log.trace("error fetching license: " + e.getMessage(), e);
			return;
		}
		// The byte array is wrapped under the name "license.lic" so LicenseTools can read it like
		// a license file.
		ByteArrayLocator licenseLocator = new ByteArrayLocator(licenseData, "license.lic");
		try {
			List<License> licenses = LicenseTools.loadLicense(licenseLocator);
			// Every license parsed from the response is added, so a response holding several
			// licenses registers them all.
			licenses.stream().forEach(license -> {
				licenseRepository.addLicense(license);
			});
			Log.info("loaded license from '{}'", target.getUri());
		} catch (LicenseException e) {
			Log.info("cannot load license from '" + target.getUri() + "'");
			Log.trace("error loading license: " + e.getMessage(), e);
		}
	}

	/**
	 * Installs the classpath license first and then adds the service's license to the same root
	 * repository, so either source can authorize LICENSE_PRODUCT.
	 */
	protected void loadLicenses() {
		LicenseLoader licenseLoader = new LicenseLoader();
		licenseLoader.setLocation("classpath:license.lic");
		licenseLoader.install();
		// load the license for the webservice:
		// - from the configured webservice URI
		WebTarget licenseTarget = target.path(LICENSE_PATH);
		loadLicense(licenseTarget, LicenseEnvironment.get().getLicenseRepositoryRoot());
	}

	@Override
	public List<ValidationResponse> validateMultipleRequests(UserRequest request, boolean pdfReport)
			throws NoSuchAlgorithmException, IOException {
		return validateMultipleRequests(request, pdfReport, false);
	}

	@Override
	public List<ValidationResponse> validateMultipleRequests(UserRequest userRequest, boolean pdfReport, boolean doLogs)
			throws NoSuchAlgorithmException, IOException {
		checkLicense();

		List<ValidationResponse> validationResponses = new ArrayList<>();

		// The seen set keeps an entry that is reachable twice, or through a cycle, from being
		// validated twice. The stack gives depth-first order.
		Set<PdfEntry> seen = new HashSet<>();
		Stack<PdfEntry> stack = new Stack<>();
		// Nodes are validated when popped, after their children are pushed, so a parent precedes
		// its children. For a root with children A then B, the order is root, B, A.
		stack.add(userRequest.getRootNode());
		while (! stack.isEmpty()) {
			PdfEntry pdfEntry = stack.pop();
			if (seen.contains(pdfEntry)) {
				continue;
			}

			seen.add(pdfEntry);
			stack.addAll(pdfEntry.getChildren());
			// Only entries flagged for checking cost a service call; unflagged entries are still
			// traversed for their children.
			if (pdfEntry.isCheck()) {
				// Each checked node gets its own request with its own signature name and client.
				// The document name, organization, user and language come from the shared user
				// request.
				validationResponses.add(
						validateOneSignature(pdfEntry.getFilePart(), pdfEntry.getChosenClient(), pdfReport,
						pdfEntry.getName(), userRequest.getChosenFile().getName(), userRequest.getUserOrg(),
						userRequest.getUserName(), userRequest.getLanguage(), pdfEntry.getChosenFileName(), doLogs));
			}
		}

		return validationResponses;
	}

	/**
	 * Defaults both doLogs and processUnsignedFiles to false.
	 */
	@Override
	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName)
					throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		return validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
				false, false);
	}

	/**
	 * Keeps processUnsignedFiles false and passes doLogs through.
	 */
	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName, boolean doLogs)
					throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		return validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
				doLogs, false);
	}

	public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName, boolean doLogs,
			boolean processUnsignedFiles) throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		checkLicense();
		// An IllegalArgumentException from the builder propagates to the caller here, unlike in
		// validateOneSignature.
		ServiceInput request = new ServiceInputBuilder().addFileRequests(filesToValidate).userName(userName)
				.userOrganization(userOrganization).language(language).pdfReport(pdfReport).pdfReportName(pdfReportName)
				.processUnsignedFiles(processUnsignedFiles).build();
		return invokeTarget("service/api", request, doLogs);
	}

	/**
	 * Same flow as validateOneRequest, but the files come as StreamRequests and are added with
	 * addStreamRequests.
	 */
	@Override
	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName)
					throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		return validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
				false, false);
	}

	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName, boolean doLogs)
					throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		return validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language, pdfReportName,
				doLogs, false);
	}

	public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
			String userOrganization, String userName, String language, String pdfReportName, boolean doLogs,
			boolean processUnsignedFiles) throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		checkLicense();
		ServiceInput request = new ServiceInputBuilder().addStreamRequests(filesToValidate).userName(userName)
				.userOrganization(userOrganization).language(language).pdfReport(pdfReport).pdfReportName(pdfReportName)
				.processUnsignedFiles(processUnsignedFiles).build();
		return invokeTarget("service/api", request, doLogs);
	}

	/**
	 * Asks for a zip report named zipReportName instead of setting the pdfReport flag.
	 */
	public ValidationResponse validateOneRequestZip(List<FileRequest> filesToValidate, String userOrganization,
			String userName, String language, String zipReportName, boolean doLogs, boolean processUnsignedFiles)
					throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
		checkLicense();
		ServiceInput request = new ServiceInputBuilder().addFileRequests(filesToValidate).userName(userName)
				.userOrganization(userOrganization).language(language).zipReportName(zipReportName)
				.processUnsignedFiles(processUnsignedFiles).build();
		return invokeTarget(API_PATH, request, doLogs);
	}

	@Override
	public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
			String sigName, String docName, String userOrganization, String userName, String language,
			String pdfReportName) throws NoSuchAlgorithmException, IOException {
		return validateOneSignature(fileToValidate, client, pdfReport, sigName, docName, userOrganization, userName,
				language, pdfReportName, false);
	}

	public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
			String sigName, String docName, String userOrganization, String userName, String language,
			String pdfReportName, boolean doLogs) throws NoSuchAlgorithmException, IOException {
		checkLicense();
		ServiceInput request;
		try {
			// The signature to check is chosen by fieldName(sigName) within the single document
			// given as bytes.
			request = new ServiceInputBuilder().addDocumentBytes(fileToValidate, docName, client).userName(userName)
					.userOrganization(userOrganization).language(language).pdfReport(pdfReport)
					.pdfReportName(pdfReportName).fieldName(sigName).build();
		} catch (IllegalArgumentException ex) {
			// Invalid input becomes a response carrying the error message instead of an exception,
			// so validateMultipleRequests keeps going with the remaining entries.
			ValidationResponse response = new ValidationResponse();
			response.setError(ex.getMessage());
			return response;
		}
		return invokeTarget(API_PATH, request, doLogs);
	}

	@Override
	public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client) throws IOException {
		return validatePkcs7(pkcs7, plainHash, client, false);
	}

	public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client, boolean doLogs)
			throws IOException {
		checkLicense();
		ServiceInput request;
		try {
			// The builder declares NoSuchAlgorithmException; it is rethrown as
			// UnreachableCodeError so this method declares only IOException.
			request = new ServiceInputBuilder().addCmsBytes(pkcs7, plainHash, client).build();
		} catch (NoSuchAlgorithmException ex) {
			throw new UnreachableCodeError();
		}
		return invokeTarget(API_PATH, request, doLogs);
	}

}
