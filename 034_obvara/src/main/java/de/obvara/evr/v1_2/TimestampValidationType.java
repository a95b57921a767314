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
 * Extend ts:TimestampValidationReportType with additional fields.
 * <p>
 * Java class for TimestampValidationType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="TimestampValidationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IntegrityValidation" type="IntegrityValidationType" minOccurs="0"/>
 *         &lt;element name="SignatureValidationProcessDetail" type="SignatureValidationProcessDetailType" minOccurs="0"/>
 *         &lt;element name="ValidationStatus" type="{http://uri.etsi.org/19102/v1.2.1#}ValidationStatusType"/>
 *         &lt;any processContents='lax' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
	name = "TimestampValidationType",
	propOrder = { "integrityValidation", "signatureValidationProcessDetail",
			"validationStatus", "any" })
public class TimestampValidationType {

	// Nested types refer to each other: a timestamp can carry its own signature process detail,
	// which can again hold a TimestampValidation. Deep trees are possible.
	@XmlElement(name = "IntegrityValidation")
	protected IntegrityValidationType integrityValidation;

	@XmlElement(name = "SignatureValidationProcessDetail")
	protected SignatureValidationProcessDetailType signatureValidationProcessDetail;

	// This is the only element the schema requires. Unmarshalling does not check it, so the getter
	// can still return null.
	@XmlElement(name = "ValidationStatus", required = true)
	protected ValidationStatusType validationStatus;

	// lax=true makes elements from known JAXB classes unmarshal as objects. Unknown elements stay
	// as DOM Element instances.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Gets the value of the any property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Element }
	 * {@link Object }
	 *
	 *
	 */
	public List<Object> getAny() {
		// The list is created on first access, so the getter never returns null.
		if (any == null) {
			any = new ArrayList<>();
		}
		return this.any;
	}

	/**
	 * Gets the value of the integrityValidation property.
	 *
	 * @return possible object is {@link IntegrityValidationType }
	 *
	 */
	public IntegrityValidationType getIntegrityValidation() {
		return this.integrityValidation;
	}

	/**
	 * Gets the value of the signatureValidationProcessDetail property.
	 *
	 * @return possible object is {@link SignatureValidationProcessDetailType }
	 *
	 */
	public SignatureValidationProcessDetailType getSignatureValidationProcessDetail() {
		return this.signatureValidationProcessDetail;
	}

	/**
	 * Gets the value of the validationStatus property.
	 *
	 * @return possible object is {@link ValidationStatusType }
	 *
	 */
	public ValidationStatusType getValidationStatus() {
		return this.validationStatus;
	}

	/**
	 * Sets the value of the integrityValidation property.
	 *
	 * @param value
	 *            allowed object is {@link IntegrityValidationType }
	 *
	 */
	public void setIntegrityValidation(IntegrityValidationType value) {
		this.integrityValidation = value;
	}

	/**
	 * Sets the value of the signatureValidationProcessDetail property.
	 *
	 * @param value
	 *            allowed object is {@link SignatureValidationProcessDetailType }
	 *
	 */
	public void setSignatureValidationProcessDetail(
			SignatureValidationProcessDetailType value) {
		this.signatureValidationProcessDetail = value;
	}

	/**
	 * Sets the value of the validationStatus property.
	 *
	 * @param value
	 *            allowed object is {@link ValidationStatusType }
	 *
	 */
	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}

}
