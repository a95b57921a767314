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
 * Java class for RevocationValidationType complex type.
 * 
 * <pre>
 * &lt;complexType name="RevocationValidationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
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
@XmlType(name = "RevocationValidationType", propOrder = {
    "validationStatus",
    "any"
})
public class RevocationValidationType {

  // propOrder puts this list after ValidationStatus in the output, even though the field is
  // declared first.
  @XmlAnyElement(lax = true)
  protected List<Object> any;

  // Required status, which this class does not check.
  @XmlElement(name = "ValidationStatus", required = true)
  protected ValidationStatusType validationStatus;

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
    if (any == null) {
      any = new ArrayList<>();
    }
    return any;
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
