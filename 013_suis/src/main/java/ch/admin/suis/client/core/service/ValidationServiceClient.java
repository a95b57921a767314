/*
 * Implements the client interface by forwarding every call, with its arguments in the same order,
 * to a single client built during construction. The constructor gets a builder from
 * ValidationServiceClientBuilder.newBuilder and lets ServiceConfig.apply fill it. FactoryFinder
 * supplies that builder: first the class named by a system property, otherwise the first
 * implementation ServiceLoader finds. Exceptions from the delegate propagate unchanged. The
 * delegate is the only state this class holds.
 */
package ch.admin.suis.client.core.service;

import ch.admin.suis.client.core.service.to.FileRequest;
import ch.admin.suis.client.core.service.to.StreamRequest;
import ch.admin.suis.client.core.service.to.UserRequest;
import ch.admin.suis.validator.rest.to.Mandator;
import ch.admin.suis.validator.rest.to.response.ValidationResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.cms.CMSSignedData;

/**
 * @deprecated Use {@link ValidationServiceClientBuilder#newBuilder()} to create instances
 */
@Deprecated
public class ValidationServiceClient implements IValidationServiceClient {

  /**
   * Assigned only in the constructor; every interface method reads it and forwards to it.
   */
  private IValidationServiceClient delegate;

  /**
   * Order matters: the builder must exist before apply fills it, and build runs last so the client
   * gets the URL, SSL context, logging flag and any credentials. If newBuilder finds no builder
   * implementation it throws a TunnelingException, so construction fails before delegate is
   * assigned.
   */
  public ValidationServiceClient(ServiceConfig serviceConfig) {
    super();
    ValidationServiceClientBuilder builder = ValidationServiceClientBuilder.newBuilder();
    serviceConfig.apply(builder);
    delegate = builder.build();
  }

  /**
   * Builds a config that holds only the URL: the SSL context stays null, wire logging is off, and
   * no credentials are set because the user and password fields are still null.
   */
  public ValidationServiceClient(String serviceUrl) {
    this(new ServiceConfig(serviceUrl));
  }

  @Override
  public Mandator[] getAllMandators(Locale locale) {
    // Returns the delegate's array as is, with no copying or filtering here.
    return delegate.getAllMandators(locale);
  }

  @Override
  public List<ValidationResponse> validateMultipleRequests(UserRequest request, boolean pdfReport)
      throws NoSuchAlgorithmException, IOException {
    // Calls the delegate's two-argument overload, so whatever logging behaviour that overload has
    // is decided there, not here.
    return delegate.validateMultipleRequests(request, pdfReport);
  }

  @Override
  public List<ValidationResponse> validateMultipleRequests(UserRequest request, boolean pdfReport,
      boolean doLogs) throws NoSuchAlgorithmException, IOException {
    return delegate.validateMultipleRequests(request, pdfReport, doLogs);
  }

  @Override
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName)
      throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
    // Calls the delegate's six-argument overload, so logging and the handling of unsigned files
    // follow that overload's own behaviour.
    return delegate.validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName);
  }

  @Override
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs) throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
    return delegate.validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName, doLogs);
  }

  @Override
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs, boolean processUnsignedFiles)
      throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
    // The full file-based form: all eight arguments go through unchanged and in the same order.
    return delegate.validateOneRequest(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName, doLogs, processUnsignedFiles);
  }

  @Override
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName)
      throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException {
    // The stream-based counterpart of validateOneRequest; nothing here opens a stream, so any
    // FileNotFoundException comes from the delegate.
    return delegate.validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName);
  }

  @Override
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs) throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException {
    return delegate.validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName, doLogs);
  }

  @Override
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs, boolean processUnsignedFiles)
      throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException {
    // Full stream-based form; the processUnsignedFiles flag reaches the delegate unchanged.
    return delegate.validateOneRequestS(filesToValidate, pdfReport, userOrganization, userName, language,
        pdfReportName, doLogs, processUnsignedFiles);
  }

  @Override
  public ValidationResponse validateOneRequestZip(List<FileRequest> filesToValidate, String userOrganization,
      String userName, String language, String zipReportName, boolean doLogs,
      boolean processUnsignedFiles) throws NoSuchAlgorithmException, IOException, IllegalArgumentException {
    // This variant takes no pdfReport flag; it passes zipReportName to the delegate in the
    // position where the other variants pass pdfReportName.
    return delegate.validateOneRequestZip(filesToValidate, userOrganization, userName, language,
        zipReportName, doLogs, processUnsignedFiles);
  }

  @Override
  public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
      String sigName, String docName, String userOrganization, String userName, String language,
      String pdfReportName) throws NoSuchAlgorithmException, IOException {
    // The caller's byte array is passed as the same reference, so the delegate reads exactly the
    // array the caller holds.
    return delegate.validateOneSignature(fileToValidate, client, pdfReport, sigName,
        docName, userOrganization, userName, language, pdfReportName);
  }

  @Override
  public ValidationResponse validateOneSignature(byte[] fileToValidate, String client, boolean pdfReport,
      String sigName, String docName, String userOrganization, String userName, String language,
      String pdfReportName, boolean doLogs) throws NoSuchAlgorithmException, IOException {
    return delegate.validateOneSignature(fileToValidate, client, pdfReport, sigName,
        docName, userOrganization, userName, language, pdfReportName, doLogs);
  }

  @Override
  public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client) throws IOException {
    // The CMSSignedData object and the plain hash are handed over untouched; only IOException is
    // declared here.
    return delegate.validatePkcs7(pkcs7, plainHash, client);
  }

  @Override
  public ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client,
      boolean doLogs) throws IOException {
    // Same as the three-argument form, but with the logging flag set explicitly.
    return delegate.validatePkcs7(pkcs7, plainHash, client, doLogs);
  }

}
