/*
 * Pairs a mandator name with a ValidStatus; isValid and getStatus return the same stored status.
 */
package ch.admin.suis.validator.rest.to;

public class OverallMandatorStatus {

  private String      mandator;

  private ValidStatus status;

  public String getMandator() {
    return this.mandator;
  }

  public ValidStatus getStatus() {
    return this.status;
  }

  public ValidStatus isValid() {
    return this.status;
  }

  public void setMandator(String mandator) {
    this.mandator = mandator;
  }

  public void setStatus(ValidStatus status) {
    this.status = status;
  }

}
