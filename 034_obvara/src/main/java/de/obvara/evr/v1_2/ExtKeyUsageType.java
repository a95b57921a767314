package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ExtKeyUsageType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExtKeyUsageType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="ExtensionBaseType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DigitalSignature" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="NonRepudiation" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="KeyEncipherment" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="DataEncipherment" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="KeyAgreement" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="KeyCertSign" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="CRLSign" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="EncipherOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="DecipherOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtKeyUsageType", propOrder = {
    "digitalSignature",
    "nonRepudiation",
    "keyEncipherment",
    "dataEncipherment",
    "keyAgreement",
    "keyCertSign",
    "crlSign",
    "encipherOnly",
    "decipherOnly"
})
public class ExtKeyUsageType extends ExtensionBaseType {

  // Primitive booleans cannot be null, so every flag is always marshalled. An unset flag is
  // written as false, matching the required elements in the schema.
  @XmlElement(name = "DigitalSignature")
  protected boolean digitalSignature;
  @XmlElement(name = "NonRepudiation")
  protected boolean nonRepudiation;
  @XmlElement(name = "KeyEncipherment")
  protected boolean keyEncipherment;
  @XmlElement(name = "DataEncipherment")
  protected boolean dataEncipherment;
  @XmlElement(name = "KeyAgreement")
  protected boolean keyAgreement;
  @XmlElement(name = "KeyCertSign")
  protected boolean keyCertSign;
  // The field is named crlSign, while the accessors are isCRLSign and setCRLSign. The XML name
  // comes from the annotation, so renaming the accessors leaves the output unchanged.
  @XmlElement(name = "CRLSign")
  protected boolean crlSign;
  @XmlElement(name = "EncipherOnly")
  protected boolean encipherOnly;
  // An element missing on input leaves this field at its default of false.
  @XmlElement(name = "DecipherOnly")
  protected boolean decipherOnly;

  /**
   * Gets the value of the decipherOnly property.
   * 
   */
  public boolean isDecipherOnly() {
    return decipherOnly;
  }

  /**
   * Gets the value of the digitalSignature property.
   * 
   */
  public boolean isDigitalSignature() {
    return digitalSignature;
  }

  /**
   * Gets the value of the nonRepudiation property.
   * 
   */
  public boolean isNonRepudiation() {
    return nonRepudiation;
  }

  /**
   * Gets the value of the keyEncipherment property.
   * 
   */
  public boolean isKeyEncipherment() {
    return keyEncipherment;
  }

  /**
   * Gets the value of the dataEncipherment property.
   * 
   */
  public boolean isDataEncipherment() {
    return dataEncipherment;
  }

  /**
   * Gets the value of the keyAgreement property.
   * 
   */
  public boolean isKeyAgreement() {
    return keyAgreement;
  }

  /**
   * Gets the value of the keyCertSign property.
   * 
   */
  public boolean isKeyCertSign() {
    return keyCertSign;
  }

  /**
   * Gets the value of the crlSign property.
   * 
   */
  public boolean isCRLSign() {
    return crlSign;
  }

  /**
   * Gets the value of the encipherOnly property.
   * 
   */
  public boolean isEncipherOnly() {
    return encipherOnly;
  }

  /**
   * Sets the value of the crlSign property.
   * 
   */
  public void setCRLSign(boolean value) {
    this.crlSign = value;
  }

  /**
   * Sets the value of the dataEncipherment property.
   * 
   */
  public void setDataEncipherment(boolean value) {
    this.dataEncipherment = value;
  }

  /**
   * Sets the value of the decipherOnly property.
   * 
   */
  public void setDecipherOnly(boolean value) {
    this.decipherOnly = value;
  }

  /**
   * Sets the value of the digitalSignature property.
   * 
   */
  public void setDigitalSignature(boolean value) {
    this.digitalSignature = value;
  }

  /**
   * Sets the value of the encipherOnly property.
   * 
   */
  public void setEncipherOnly(boolean value) {
    this.encipherOnly = value;
  }

  /**
   * Sets the value of the keyAgreement property.
   * 
   */
  public void setKeyAgreement(boolean value) {
    this.keyAgreement = value;
  }

  /**
   * Sets the value of the keyCertSign property.
   * 
   */
  public void setKeyCertSign(boolean value) {
    this.keyCertSign = value;
  }

  /**
   * Sets the value of the keyEncipherment property.
   * 
   */
  public void setKeyEncipherment(boolean value) {
    this.keyEncipherment = value;
  }

  /**
   * Sets the value of the nonRepudiation property.
   * 
   */
  public void setNonRepudiation(boolean value) {
    this.nonRepudiation = value;
  }

}
