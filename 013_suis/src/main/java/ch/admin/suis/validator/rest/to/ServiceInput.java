/*
 * Holds the input for a validation service call: the files to validate, the language, user
 * details, whether a PDF report is wanted and whether unsigned files are processed, plus output
 * names for a PDF and a ZIP. The deprecated Organisation accessors forward to the Organization
 * ones, so both names read and write the same field.
 */
package ch.admin.suis.validator.rest.to;

import ch.admin.suis.validator.rest.to.response.ValidatableFile;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * JAXB annotation so the class can be mapped as an XML root element.
 */
@XmlRootElement
public class ServiceInput {

  protected String language;

  protected String pdfOutputFileName;

  protected boolean pdfReport;

  protected boolean processUnsignedFiles;

  protected String userName;

  protected String userOrganization;

  /**
   * Returned exactly as stored by the getter, so it is null until setValidatableFiles is called.
   */
  protected List<ValidatableFile> validatableFiles;

  /**
   * Private unlike the other fields, so subclasses reach it only through its accessors.
   */
  private String zipOutputFileName;

  public String getLanguage() {
    return language;
  }

  public String getPdfOutputFileName() {
    return pdfOutputFileName;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * Alternate spelling kept for callers; it reads the same field as getUserOrganization.
   */
  @Deprecated
  public String getUserOrganisation() {
    return getUserOrganization();
  }

  public String getUserOrganization() {
    return userOrganization;
  }

  public List<ValidatableFile> getValidatableFiles() {
    return validatableFiles;
  }

  public boolean isPdfReport() {
    return pdfReport;
  }

  public boolean isProcessUnsignedFiles() {
    return processUnsignedFiles;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setPdfOutputFileName(String pdfOutputFileName) {
    this.pdfOutputFileName = pdfOutputFileName;
  }

  public void setPdfReport(boolean pdfReport) {
    this.pdfReport = pdfReport;
  }

  public void setProcessUnsignedFiles(boolean processUnsignedFiles) {
    this.processUnsignedFiles = processUnsignedFiles;
  }

  public void setUserName(String name) {
    this.userName = name;
  }

  @Deprecated
  public void setUserOrganisation(String userOrg) {
    setUserOrganization(userOrg);
  }

  public void setUserOrganization(String userOrg) {
    this.userOrganization = userOrg;
  }

  public void setValidatableFiles(List<ValidatableFile> validatableFiles) {
    this.validatableFiles = validatableFiles;
  }

  public void setZipOutputFileName(String zipOutputFileName) {
    this.zipOutputFileName = zipOutputFileName;
  }

  public String getZipOutputFileName() {
    return this.zipOutputFileName;
  }

  /**
   * Leaves out the output file names, the unsigned-files flag and the file list.
   */
  @Override
  public String toString() {
    return "ServiceInput [language=" + language + ", pdfReport=" + pdfReport + ", userName=" + userName + ", userOrganization=" + userOrganization + "]";
  }
}
