package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignatureValidatorType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.w3._2000._09.xmldsig.SignatureType;

/**
 * this is the extended validation report
 * <p>
 * Java class for ExtendedValidationReportType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExtendedValidationReportType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="SignatureValidationReport" type="{http://uri.etsi.org/019102/v1.2.1#}SignatureValidationReportType" maxOccurs="unbounded"/&gt;
 *         &lt;element name="SignatureValidationObjects" type="{http://uri.etsi.org/019102/v1.2.1#}ValidationObjectListType" minOccurs="0"/&gt;
 *         &lt;element name="SignatureValidator" type="{http://uri.etsi.org/019102/v1.2.1#}SignatureValidatorType" minOccurs="0"/&gt;
 *         &lt;element name="ConformityCheckReport" type="ConformityCheckReportType"/&gt;
 *         &lt;element ref="{http://www.w3.org/2000/09/xmldsig#}Signature" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedValidationReportType", propOrder = {
    "signatureValidationReport",
    "signatureValidationObjects",
    "signatureValidator",
    "conformityCheckReport",
    "signature"
})
public class ExtendedValidationReportType {

  // Required. The report is incomplete without it, though this class does not check for that.
  @XmlElement(name = "ConformityCheckReport", required = true)
  protected ConformityCheckReportType conformityCheckReport;
  // Lives in the XML-DSig namespace, unlike its sibling elements. The explicit namespace is what
  // keeps the element name qualified correctly.
  @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
  protected SignatureType signature;
  @XmlElement(name = "SignatureValidationObjects")
  protected ValidationObjectListType signatureValidationObjects;
  // The schema needs at least one entry, which no getter or setter here enforces. An empty list
  // marshals to no elements.
  @XmlElement(name = "SignatureValidationReport", required = true)
  protected List<SignatureValidationReportType> signatureValidationReport;
  // Optional validator description. Null leaves the element out.
  @XmlElement(name = "SignatureValidator")
  protected SignatureValidatorType signatureValidator;

  /**
   * Gets the value of the conformityCheckReport property.
   * 
   * @return possible object is {@link ConformityCheckReportType }
   * 
   */
  public ConformityCheckReportType getConformityCheckReport() {
    return conformityCheckReport;
  }

  /**
   * Gets the value of the signature property.
   * 
   * @return possible object is {@link SignatureType }
   * 
   */
  public SignatureType getSignature() {
    return signature;
  }

  /**
   * Gets the value of the signatureValidationObjects property.
   * 
   * @return possible object is {@link ValidationObjectListType }
   * 
   */
  public ValidationObjectListType getSignatureValidationObjects() {
    return signatureValidationObjects;
  }

  /**
   * Gets the value of the signatureValidationReport property.
   * 
   * <p>
   * This method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
   * signatureValidationReport property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSignatureValidationReport().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link SignatureValidationReportType }
   * 
   * 
   */
  public List<SignatureValidationReportType> getSignatureValidationReport() {
    // Lazily created, so this getter never returns null. Changes to the returned list are changes
    // to the report.
    if (signatureValidationReport == null) {
      signatureValidationReport = new ArrayList<>();
    }
    return signatureValidationReport;
  }

  /**
   * Gets the value of the signatureValidator property.
   * 
   * @return possible object is {@link SignatureValidatorType }
   * 
   */
  public SignatureValidatorType getSignatureValidator() {
    return signatureValidator;
  }

  /**
   * Sets the value of the conformityCheckReport property.
   * 
   * @param value
   *          allowed object is {@link ConformityCheckReportType }
   * 
   */
  public void setConformityCheckReport(ConformityCheckReportType value) {
    this.conformityCheckReport = value;
  }

  /**
   * Sets the value of the signature property.
   * 
   * @param value
   *          allowed object is {@link SignatureType }
   * 
   */
  public void setSignature(SignatureType value) {
    this.signature = value;
  }

  /**
   * Sets the value of the signatureValidationObjects property.
   * 
   * @param value
   *          allowed object is {@link ValidationObjectListType }
   * 
   */
  public void setSignatureValidationObjects(ValidationObjectListType value) {
    this.signatureValidationObjects = value;
  }

  /**
   * Sets the value of the signatureValidator property.
   * 
   * @param value
   *          allowed object is {@link SignatureValidatorType }
   * 
   */
  public void setSignatureValidator(SignatureValidatorType value) {
    this.signatureValidator = value;
  }

}
