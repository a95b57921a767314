/*
 * Top-level result of a validation run: one FileReport per document, plus an error text, a PDF
 * report and its output file name. Each status method folds the matching FileReport status over
 * all file reports. It starts from StatusUtil.initStatus and merges each result with updateStatus,
 * so the response follows its files the way a file follows its signatures. Only isValid reaches
 * FileReport.isValid with its coverage and mandator checks; the narrower methods rely on the
 * per-signature type lookups alone. @XmlRootElement lets JAXB marshal this class as a root
 * element.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.StatusUtil;
import ch.admin.suis.validator.rest.to.ValidStatus;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@XmlRootElement
public class ValidationResponse {

    private String error;
    private List<FileReport> fileReports;
    private String pdfOutputFileName;
    private byte[] pdfReport;

    public String getError() {
        return error;
    }

    public List<FileReport> getFileReports() {
        // Lazy creation lets the status methods iterate even before setFileReports is called; the
        // list returned is the stored one.
        if (fileReports == null) {
            fileReports = new ArrayList<>();
        }
        return fileReports;
    }

    public String getPdfOutputFileName() {
        return pdfOutputFileName;
    }

    public byte[] getPdfReport() {
        return pdfReport;
    }

    public ValidStatus isValid() {
        final List<FileReport> reports = getFileReports();
        // Seeds with initStatus rather than the initStatusSig used in FileReport, so the starting
        // value for a list of files comes from a separate StatusUtil method.
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValid());
        }
        return state;
    }

    public ValidStatus isValidCert() {
        final List<FileReport> reports = getFileReports();
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValidCert());
        }
        return state;
    }

    public ValidStatus isValidMandant() {
        final List<FileReport> reports = getFileReports();
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValidMandant());
        }
        return state;
    }

    public ValidStatus isValidRevoc() {
        final List<FileReport> reports = getFileReports();
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValidRevoc());
        }
        return state;
    }

    public ValidStatus isValidSig() {
        final List<FileReport> reports = getFileReports();
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValidSig());
        }
        return state;
    }

    public ValidStatus isValidTimestamp() {
        final List<FileReport> reports = getFileReports();
        ValidStatus state = StatusUtil.initStatus(reports);
        for (FileReport fileRep : reports) {
            state = StatusUtil.updateStatus(state, fileRep.isValidTimestamp());
        }
        return state;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFileReports(List<FileReport> fileReports) {
        // Stores the list reference as given; null gives a fresh empty list on the next
        // getFileReports call.
        this.fileReports = fileReports;
    }

    public void setPdfOutputFileName(String pdfOutputFileName) {
        this.pdfOutputFileName = pdfOutputFileName;
    }

    public void setPdfReport(byte[] pdfReport) {
        // Stores a copy of the caller's bytes; null clears the report.
        if (pdfReport != null) {
            this.pdfReport = Arrays.copyOf(pdfReport, pdfReport.length);
        } else {
            this.pdfReport = null;
        }
    }

    @Override
    public String toString() {
        return "ValidationResponse errors=" + error + ", pdf file name="
                + pdfOutputFileName;
    }
}
