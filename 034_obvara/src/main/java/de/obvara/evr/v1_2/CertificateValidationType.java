package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * <p>
 * Java class for CertificateValidationType complex type.
 * 
 * <pre>
 * &lt;complexType name="CertificateValidationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="CertificatePathValidation" type="CertificatePathValidationType" minOccurs="0"/&gt;
 *         &lt;element name="RevocationValidation" type="RevocationValidationType" minOccurs="0"/&gt;
 *         &lt;element name="ValidationStatus" type="{http://uri.etsi.org/019102/v1.2.1#}ValidationStatusType"/&gt;
 *         &lt;element name="storedOnSSCD" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;any namespace='##other' maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateValidationType", propOrder = {
    "certificatePathValidation",
    "revocationValidation",
    "validationStatus",
    "storedOnSSCD",
    "any"
})
public class CertificateValidationType {

  // Optional child. Null means the path check was not reported, which is not the same as a passing
  // check.
  @XmlElement(name = "CertificatePathValidation")
  protected CertificatePathValidationType certificatePathValidation;
  @XmlElement(name = "RevocationValidation")
  protected RevocationValidationType revocationValidation;
  // Required by the schema, yet nothing here enforces it, so callers must set it before
  // marshalling.
  @XmlElement(name = "ValidationStatus", required = true)
  protected ValidationStatusType validationStatus;
  // A Boolean wrapper rather than a primitive, so that null can mean the element was absent.
  // isStoredOnSSCD may return null, and unboxing it directly throws.
  protected Boolean storedOnSSCD;
  // Lax wildcard for extensions from other namespaces. Entries can be bound objects or DOM
  // elements.
  @XmlAnyElement(lax = true)
  protected List<Object> any;

  /**
   * Gets the value of the certificatePathValidation property.
   * 
   * @return possible object is {@link CertificatePathValidationType }
   * 
   */
  public CertificatePathValidationType getCertificatePathValidation() {
    return certificatePathValidation;
  }

  /**
   * Gets the value of the revocationValidation property.
   * 
   * @return possible object is {@link RevocationValidationType }
   * 
   */
  public RevocationValidationType getRevocationValidation() {
    return revocationValidation;
  }

  /**
   * Gets the value of the validationStatus property.
   * 
   * @return possible object is {@link ValidationStatusType }
   * 
   */
  public ValidationStatusType getValidationStatus() {
    return validationStatus;
  }

  /**
   * Gets the value of the any property.
   * 
   * <p>
   * This method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
   * any property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAny().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link Object }
   * 
   * 
   */
  public List<Object> getAny() {
    // The list is created on first access. An empty list and a null field both marshal to no extra
    // elements.
    if (any == null) {
      any = new ArrayList<>();
    }
    return any;
  }

  /**
   * Gets the value of the storedOnSSCD property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isStoredOnSSCD() {
    return storedOnSSCD;
  }

  /**
   * Sets the value of the certificatePathValidation property.
   * 
   * @param value
   *          allowed object is {@link CertificatePathValidationType }
   * 
   */
  public void setCertificatePathValidation(CertificatePathValidationType value) {
    this.certificatePathValidation = value;
  }

  /**
   * Sets the value of the revocationValidation property.
   * 
   * @param value
   *          allowed object is {@link RevocationValidationType }
   * 
   */
  public void setRevocationValidation(RevocationValidationType value) {
    this.revocationValidation = value;
  }

  /**
   * Sets the value of the validationStatus property.
   * 
   * @param value
   *          allowed object is {@link ValidationStatusType }
   * 
   */
  public void setValidationStatus(ValidationStatusType value) {
    this.validationStatus = value;
  }

  /**
   * Sets the value of the storedOnSSCD property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setStoredOnSSCD(Boolean value) {
    this.storedOnSSCD = value;
  }

}
