package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.ObjectIdentifierType;

/**
 * <p>
 * Java class for ExtensionBaseType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExtensionBaseType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ExtensionId" type="{http://uri.etsi.org/01903/v1.3.2#}ObjectIdentifierType"/&gt;
 *         &lt;element name="Critical" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionBaseType", propOrder = {
    "extensionId",
    "critical"
})
@XmlSeeAlso({ ExtGenericType.class, ExtKeyUsageType.class, ExtExtendedKeyUsageType.class })
public class ExtensionBaseType {

  // Primitive, so it is always written. When the element is missing on input, the field keeps its
  // default of false.
  @XmlElement(name = "Critical")
  protected boolean critical;

  // Required object identifier. Subclasses inherit it, so every kind of extension carries its own
  // identifier.
  @XmlElement(name = "ExtensionId", required = true)
  protected ObjectIdentifierType extensionId;

  /**
   * Gets the value of the extensionId property.
   * 
   * @return possible object is {@link ObjectIdentifierType }
   * 
   */
  public ObjectIdentifierType getExtensionId() {
    return extensionId;
  }

  /**
   * Gets the value of the critical property.
   * 
   */
  public boolean isCritical() {
    return critical;
  }

  /**
   * Sets the value of the critical property.
   * 
   */
  public void setCritical(boolean value) {
    this.critical = value;
  }

  /**
   * Sets the value of the extensionId property.
   * 
   * @param value
   *          allowed object is {@link ObjectIdentifierType }
   * 
   */
  public void setExtensionId(ObjectIdentifierType value) {
    this.extensionId = value;
  }

}
