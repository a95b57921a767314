/*
 * Static helpers that compute an overall ValidStatus: one seeds a starting status from a list and
 * one folds each further status into the running result.
 */
package ch.admin.suis.validator.rest.to;

import ch.admin.suis.validator.rest.to.response.FileReport;
import ch.admin.suis.validator.rest.to.response.SignatureReport;

import java.util.List;

public final class StatusUtil {

  /**
   * A null or empty list yields INVALID; any non-empty list starts as VALID.
   */
  public static ValidStatus initStatus(List<FileReport> fileReports) {
    if (fileReports != null && !fileReports.isEmpty()) {
      return ValidStatus.VALID;
    }
    return ValidStatus.INVALID;
  }

  public static ValidStatus initStatusSig(List<SignatureReport> reports) {
    if (reports != null && !reports.isEmpty()) {
      return ValidStatus.VALID;
    }
    return ValidStatus.INVALID;
  }

  /**
   * INVALID sticks once reached, and a VALID update keeps the current value; otherwise the new
   * value replaces it, so VALID then UNSURE gives UNSURE, and UNSURE then VALID stays UNSURE.
   */
  public static ValidStatus updateStatus(ValidStatus currentValidStatus, ValidStatus newValidStatus) {
    if (currentValidStatus == ValidStatus.INVALID) {
      return currentValidStatus;
    }
    if (newValidStatus == ValidStatus.VALID) {
      return currentValidStatus;
    }
    return newValidStatus;
  }

  private StatusUtil() {
    // util
  }

}
