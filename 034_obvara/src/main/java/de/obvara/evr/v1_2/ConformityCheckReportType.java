package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * <p>
 * Java class for ConformityCheckReportType complex type.
 * 
 * <pre>
 * &lt;complexType name="ConformityCheckReportType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="ValidationStatus" type="{http://uri.etsi.org/019102/v1.2.1#}ValidationStatusType"/&gt;
 *         &lt;element name="RuleIdentifier" type="{http://www.w3.org/2001/XMLSchema}anyURI"/&gt;
 *         &lt;element name="AdditionalValidationReportData" type="{http://uri.etsi.org/019102/v1.2.1#}AdditionalValidationReportDataType" minOccurs="0"/&gt;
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
@XmlType(name = "ConformityCheckReportType", propOrder = {
    "validationStatus",
    "ruleIdentifier",
    "additionalValidationReportData",
    "any"
})
public class ConformityCheckReportType {

  // Optional. When null, the element is left out of the output.
  @XmlElement(name = "AdditionalValidationReportData")
  protected AdditionalValidationReportDataType additionalValidationReportData;
  // Holds trailing foreign-namespace elements, in the order they were read. Lax binding mixes
  // bound objects and DOM elements.
  @XmlAnyElement(lax = true)
  protected List<Object> any;
  // Holds an xs:anyURI as a plain String, so no URI syntax is checked on either set or get.
  @XmlElement(name = "RuleIdentifier", required = true)
  protected String ruleIdentifier;
  // Required status, but left null until a caller sets it. Marshalling does not add a default.
  @XmlElement(name = "ValidationStatus", required = true)
  protected ValidationStatusType validationStatus;

  /**
   * Gets the value of the additionalValidationReportData property.
   * 
   * @return possible object is {@link AdditionalValidationReportDataType }
   * 
   */
  public AdditionalValidationReportDataType getAdditionalValidationReportData() {
    return additionalValidationReportData;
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
    // Lazy creation means getAny always returns a non-null, live list.
    if (any == null) {
      any = new ArrayList<>();
    }
    return any;
  }

  /**
   * Gets the value of the ruleIdentifier property.
   * 
   */
  public String getRuleIdentifier() {
    return ruleIdentifier;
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
   * Sets the value of the additionalValidationReportData property.
   * 
   * @param value
   *          allowed object is {@link AdditionalValidationReportDataType }
   * 
   */
  public void setAdditionalValidationReportData(AdditionalValidationReportDataType value) {
    this.additionalValidationReportData = value;
  }

  /**
   * Sets the value of the ruleIdentifier property.
   * 
   */
  public void setRuleIdentifier(String value) {
    this.ruleIdentifier = value;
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
