package ch.admin.suis.validator.rest.to;

/**
 * One keyed text of a {@link Mandator}, e.g. the key "documentValidText" with its wording.
 */
public class TextTO {

  /**
   * A plain holder; key and value are not checked and may be null.
   */
  private String key;

  private String value;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
