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
 * Java class for IntegrityValidationType complex type.
 * 
 * <pre>
 * &lt;complexType name="IntegrityValidationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ChangeLevel" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/&gt;
 *         &lt;element name="ValidationStatus" type="{http://uri.etsi.org/019102/v1.2.1#}ValidationStatusType"/&gt;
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
@XmlType(name = "IntegrityValidationType", propOrder = {
    "changeLevel",
    "validationStatus",
    "any"
})
public class IntegrityValidationType {

  // An xs:anyURI kept as a String and never checked. Null leaves the element out.
  @XmlElement(name = "ChangeLevel")
  protected String changeLevel;

  // Captures elements from other namespaces that follow ValidationStatus, whatever order the
  // fields are declared in. The output order comes from propOrder.
  @XmlAnyElement(lax = true)
  protected List<Object> any;

  // Required by the schema, but nothing stops it from being null here.
  @XmlElement(name = "ValidationStatus", required = true)
  protected ValidationStatusType validationStatus;

  /**
   * Gets the value of the changeLevel property.
   * 
   */
  public String getChangeLevel() {
    return changeLevel;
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
    // Created on first use. The getter always returns the live backing list.
    if (any == null) {
      any = new ArrayList<>();
    }
    return any;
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
   * Sets the value of the changeLevel property.
   * 
   */
  public void setChangeLevel(String value) {
    this.changeLevel = value;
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

}
