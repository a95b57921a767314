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
 * Client for a remote validation service; the overloads without doLogs or processUnsignedFiles
 * leave those choices to the implementation.
 */
public interface IValidationServiceClient {

  /**
   * Returns an array rather than a list; the locale is passed through as given.
   */
  public Mandator[] getAllMandators(Locale locale);


  /**
   * Validates multiple ValidationRequests.
   *
   * @param request   The request
   * @param pdfReport Whether the PDF report should be returned or not
   * @return The validation result
   */
  public List<ValidationResponse> validateMultipleRequests(UserRequest request,
      boolean pdfReport) throws NoSuchAlgorithmException, IOException;


  /**
   * Validates multiple ValidationRequests.
   *
   * @param request   The request
   * @param pdfReport Whether the PDF report should be returned or not
   * @param doLogs    Whether logging should be done
   * @return The validation result
   */
  public List<ValidationResponse> validateMultipleRequests(UserRequest request,
      boolean pdfReport, boolean doLogs) throws NoSuchAlgorithmException, IOException;


  /**
   * Validates a single request.
   *
   * @param filesToValidate  The files to validate
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @return The validation result
   */
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName)
      throws NoSuchAlgorithmException, IOException, IllegalArgumentException;

  /**
   * Validates a single request.
   *
   * @param filesToValidate  The files to validate
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @param doLogs           Whether logging should be done
   * @return The validation result
   */
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs) throws NoSuchAlgorithmException, IOException, IllegalArgumentException;

  /**
   * Validates a single request.
   *
   * @param filesToValidate      The files to validate
   * @param pdfReport            Whether the PDF report should be returned or not
   * @param userOrganization     The organization of the user performing the verification
   * @param userName             The name of the user performing the verification
   * @param language             The language to use
   * @param pdfReportName        The name of the PDF report
   * @param doLogs               Whether logging should be done
   * @param processUnsignedFiles Whether unsigned files should be processed
   * @return The validation result
   */
  public ValidationResponse validateOneRequest(List<FileRequest> filesToValidate, boolean pdfReport,
      String userOrganization, String userName, String language, String pdfReportName,
      boolean doLogs, boolean processUnsignedFiles)
      throws NoSuchAlgorithmException, IOException, IllegalArgumentException;


  /**
   * Validates a single request.
   *
   * @param filesToValidate  The files to validate
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @return The validation result
   */
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate,
      boolean pdfReport, String userOrganization, String userName, String language,
      String pdfReportName)
      throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException;

  /**
   * Validates a single request.
   *
   * @param filesToValidate  The files to validate
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @param doLogs           Whether logging should be done
   * @return The validation result
   */
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate,
      boolean pdfReport, String userOrganization, String userName, String language,
      String pdfReportName,
      boolean doLogs) throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException;

  /**
   * Validates a single request.
   *
   * @param filesToValidate      The files to validate
   * @param pdfReport            Whether the PDF report should be returned or not
   * @param userOrganization     The organization of the user performing the verification
   * @param userName             The name of the user performing the verification
   * @param language             The language to use
   * @param pdfReportName        The name of the PDF report
   * @param doLogs               Whether logging should be done
   * @param processUnsignedFiles Whether unsigned files should be processed
   * @return The validation result
   */
  public ValidationResponse validateOneRequestS(List<StreamRequest> filesToValidate,
      boolean pdfReport, String userOrganization, String userName, String language,
      String pdfReportName,
      boolean doLogs, boolean processUnsignedFiles)
      throws NoSuchAlgorithmException, FileNotFoundException, IOException, IllegalArgumentException;


  /**
   * Validates a single request.
   *
   * @param filesToValidate      The files to validate
   * @param userOrganization     The organization of the user performing the verification
   * @param userName             The name of the user performing the verification
   * @param language             The language to use
   * @param zipReportName        The name of the ZIP report
   * @param doLogs               Whether logging should be done
   * @param processUnsignedFiles Whether unsigned files should be processed
   * @return The validation result
   */
  public ValidationResponse validateOneRequestZip(List<FileRequest> filesToValidate,
      String userOrganization, String userName, String language, String zipReportName,
      boolean doLogs, boolean processUnsignedFiles)
      throws NoSuchAlgorithmException, IOException, IllegalArgumentException;


  /**
   * Validates a single signature.
   *
   * @param fileToValidate   The file to validate
   * @param client           The client
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param sigName          The name of the signature
   * @param docName          The name of the document
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @return The validation result
   */
  public ValidationResponse validateOneSignature(byte[] fileToValidate, String client,
      boolean pdfReport, String sigName, String docName, String userOrganization,
      String userName, String language, String pdfReportName) throws NoSuchAlgorithmException, IOException;

  /**
   * Validates a single signature.
   *
   * @param fileToValidate   The file to validate
   * @param client           The client
   * @param pdfReport        Whether the PDF report should be returned or not
   * @param sigName          The name of the signature
   * @param docName          The name of the document
   * @param userOrganization The organization of the user performing the verification
   * @param userName         The name of the user performing the verification
   * @param language         The language to use
   * @param pdfReportName    The name of the PDF report
   * @param doLogs           Whether logging should be done
   * @return The validation result
   */
  public ValidationResponse validateOneSignature(byte[] fileToValidate, String client,
      boolean pdfReport, String sigName, String docName, String userOrganization,
      String userName, String language, String pdfReportName, boolean doLogs)
      throws NoSuchAlgorithmException, IOException;


  /**
   * Validates an already parsed PKCS#7 structure together with a precomputed hash, so no document
   * bytes are sent; the declaration is package visible in form but public, as interface members
   * always are.
   */
  ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client)
      throws IOException;


  /**
   * Same as the three-argument form, with explicit control over logging.
   */
  ValidationResponse validatePkcs7(CMSSignedData pkcs7, byte[] plainHash, String client,
      boolean doLogs)
      throws IOException;
}
