package ch.admin.suis.validator.rest.to;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.hex.HexTools;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

/**
 * Data of one signature as it is serialized through Jackson.
 */
public class SignatureTO {

  /**
   * Change permission recorded for the document; each constant is written with the JSON name in
   * its annotation, such as "permitted:fill".
   */
  public enum ChangeLevel {
    /**
     * No change of the document allowed
     */
    @JsonProperty("forbidden") FORBIDDEN,
    /**
     * No change of the document allowed, except to add annotations that do not
     * affect the content.
     */
    @JsonProperty("permitted:annotate") PERMITTED_ANNOTATE,
    /**
     * No change of the document allowed, except to fill in or leave blank form
     * fields.
     */
    @JsonProperty("permitted:fill") PERMITTED_FILL,
    /**
     * No change of the document allowed, except to add signatures.
     */
    @JsonProperty("permitted:sign") PERMITTED_SIGN,
    /**
     * An arbitrary level of changes to the document is permitted.
     */
    @JsonProperty("permitted:basic") PERMITTED_BASIC,
    /**
     * Unknown or ignorable change level.
     */
    @JsonProperty("ignorable") IGNORABLE,
    /**
     * The document contains no change.
     */
    @JsonProperty("unchanged") UNCHANGED,
    /**
     * An undefined change level was found.
     */
    @JsonProperty("undefined") UNDEFINED
  }
  public enum SignatureType {
    @JsonProperty("timestamp") TIMESTAMP
  }

  private String            client;

  private byte[]            signatureContent;

  private Date              signatureDate;

  private byte[]            signatureDigest;

  private String            signatureName;

  private Integer signaturePosition;

  private SignatureType     type;

  /**
   * Starts as UNDEFINED so isCoveringWholeDocument is false until a level is set.
   */
  private ChangeLevel       changeLevel = ChangeLevel.UNDEFINED;

  private AdditionalInfosTO additionalInfos;

  /**
   * The signature would modify existing documents.
   */
  @JsonProperty
  private boolean       containsCrucialChanges;

  /**
   * The signature would change the meaning of the document in a way that might
   * not render the document as it appeared before the signature was applied.
   * E.g. content was deleted or existing text replaced or overwritten.
   */
  @JsonProperty
  private boolean       containsVisualChanges;

  public boolean containsCrucialChanges() {
    return containsCrucialChanges;
  }

  public boolean containsVisualChanges() {
    return containsVisualChanges;
  }

  public AdditionalInfosTO getAdditionalInfos() {
    return additionalInfos;
  }

  public ChangeLevel getChangeLevel() {
    return changeLevel;
  }

  public String getClient() {
    return client;
  }

  /**
   * Kept out of JSON so the client is not written twice.
   */
  @Deprecated
  @JsonIgnore
  public String getMandant() {
    return getClient();
  }

  /**
   * Returns the stored array itself; the setter copies on the way in but the getter does not copy
   * on the way out.
   */
  public byte[] getSignatureContent() {
    return signatureContent;
  }

  public Date getSignatureDate() {
    return signatureDate;
  }

  public byte[] getSignatureDigest() {
    return signatureDigest;
  }

  public String getSignatureName() {
    return signatureName;
  }

  public Integer getSignaturePosition() {
    return signaturePosition;
  }

  /**
   * Omitted from JSON when type is null.
   */
  @JsonInclude(JsonInclude.Include.NON_ABSENT)
  public SignatureType getType() {
    return type;
  }

  /**
   * True only for UNCHANGED; every other level, UNDEFINED included, counts as not covering the
   * whole document.
   */
  public boolean isCoveringWholeDocument() {
    return getChangeLevel() == ChangeLevel.UNCHANGED;
  }

  public void setAdditionalInfos(AdditionalInfosTO additionalInfos) {
    this.additionalInfos = additionalInfos;
  }

  public void setChangeLevel(ChangeLevel changeLevel) {
    this.changeLevel = changeLevel;
  }

  public void setClient(String client) {
    this.client = client;
  }

  public void setContainsCrucialChanges(boolean crucialChanges) {
    this.containsCrucialChanges = crucialChanges;
  }

  public void setContainsVisualChanges(boolean visualChanges) {
    this.containsVisualChanges = visualChanges;
  }

  @Deprecated
  public void setMandant(String mandant) {
    setClient(mandant);
  }

  public void setSignatureContent(byte[] content) {
    // Null is ignored, so the earlier content stays; otherwise a copy is stored so later changes
    // by the caller do not reach this object.
    if (null != content) {
      this.signatureContent = Arrays.copyOf(content, content.length);
    }
  }

  public void setSignatureDate(Date signatureDate) {
    this.signatureDate = signatureDate;
  }

  public void setSignatureDigest(byte[] signatureDigest) {
    // Same rule as the content: null keeps the old digest, any other array is copied.
    if (null != signatureDigest) {
      this.signatureDigest = Arrays.copyOf(signatureDigest, signatureDigest.length);
    }
  }

  public void setSignatureName(String signatureName) {
    this.signatureName = signatureName;
  }

  public void setSignaturePosition(Integer signaturePosition) {
    this.signaturePosition = signaturePosition;
  }

  public void setType(SignatureType type) {
    this.type = type;
  }

  /**
   * Shows the digest as hex and leaves out the raw content bytes.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SignatureTO")
        .append(" name=").append(signatureName)
        .append(", digest=").append(Optional.ofNullable(signatureDigest).map(d->HexTools.bytesToHexString(d)).orElse(null))
        .append(", date=").append(signatureDate)
        .append(", client=").append(client);
    return sb.toString();
  }

}
