package ch.admin.suis.validator.rest.to;

/**
 * Free text details a signer gave with a signature (name, reason, location, contact), sent along
 * with the {@link SignatureTO}.
 */
public class AdditionalInfosTO {

  /**
   * All four fields are optional free text; nothing here checks them, and unset ones stay null.
   */
  private String contactInfo;

  private String location;

  private String name;

  private String reason;

  public String getContactInfo() {
    return contactInfo;
  }

  public String getLocation() {
    return location;
  }

  public String getName() {
    return name;
  }

  public String getReason() {
    return reason;
  }

  public void setContactInfo(String contactInfo) {
    this.contactInfo = contactInfo;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

}
