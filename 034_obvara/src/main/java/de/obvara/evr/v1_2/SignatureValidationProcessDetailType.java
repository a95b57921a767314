package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of signature validation details.
 * <p>
 * Java class for SignatureValidationProcessDetailType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="SignatureValidationProcessDetailType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IntegrityValidation" type="IntegrityValidationType" minOccurs="0"/>
 *         &lt;element name="CertificateValidation" type="CertificateValidationType" minOccurs="0"/>
 *         &lt;element name="TimestampValidation" type="TimestampValidationType" minOccurs="0"/>
 *         &lt;element name="OtherValidation" type="OtherValidationType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="AdESLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TrustService" type="TrustServiceType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
	name = "SignatureValidationProcessDetailType",
	propOrder = { "integrityValidation", "certificateValidation",
			"timestampValidation", "otherValidation", "adESLevel",
			"trustService" })
public class SignatureValidationProcessDetailType {

	// Field access means JAXB reads and writes these fields directly, so the getters and setters
	// play no part in binding. The order in propOrder fixes the element order on output.
	@XmlElement(name = "IntegrityValidation")
	protected IntegrityValidationType integrityValidation;

	@XmlElement(name = "CertificateValidation")
	protected CertificateValidationType certificateValidation;

	@XmlElement(name = "TimestampValidation")
	protected TimestampValidationType timestampValidation;

	// This list stays null until the getter or unmarshalling fills it. Code inside this class must
	// go through getOtherValidation() and not touch the field directly.
	@XmlElement(name = "OtherValidation")
	protected List<OtherValidationType> otherValidation;

	// This is kept as a plain string. The AdESLevel enum can map it with ofName, which gives an
	// empty Optional for any unknown text.
	@XmlElement(name = "AdESLevel")
	protected String adESLevel;

	// Unlike otherValidation, this list also has a setter. A caller can set it to null, and the
	// next call to getTrustService() then puts back a fresh empty list.
	@XmlElement(name = "TrustService")
	protected List<TrustServiceType> trustService;

	/**
	 * Gets the value of the adESLevel property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAdESLevel() {
		return adESLevel;
	}

	/**
	 * Gets the value of the certificateValidation property.
	 *
	 * @return possible object is {@link CertificateValidationType }
	 *
	 */
	public CertificateValidationType getCertificateValidation() {
		return certificateValidation;
	}

	/**
	 * Gets the value of the integrityValidation property.
	 *
	 * @return possible object is {@link IntegrityValidationType }
	 *
	 */
	public IntegrityValidationType getIntegrityValidation() {
		return integrityValidation;
	}

	/**
	 * Gets the value of the otherValidation property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the otherValidation property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getOtherValidation().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OtherValidationType }
	 *
	 *
	 */
	public List<OtherValidationType> getOtherValidation() {
		// The list is created lazily, so callers never get null. An element that was absent and
		// one that is empty both show up as an empty list.
		if (otherValidation == null) {
			otherValidation = new ArrayList<>();
		}
		return this.otherValidation;
	}

	/**
	 * Gets the value of the timestampValidation property.
	 *
	 * @return possible object is {@link TimestampValidationType }
	 *
	 */
	public TimestampValidationType getTimestampValidation() {
		return this.timestampValidation;
	}

	/**
	 * Gets the value of the trustService property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object.
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getTrustService().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TrustServiceType }
	 *
	 *
	 */
	public List<TrustServiceType> getTrustService() {
		if (trustService == null) {
			trustService = new ArrayList<>();
		}
		return this.trustService;
	}

	/**
	 * Sets the value of the adESLevel property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setAdESLevel(String value) {
		this.adESLevel = value;
	}

	/**
	 * Sets the value of the certificateValidation property.
	 *
	 * @param value
	 *            allowed object is {@link CertificateValidationType }
	 *
	 */
	public void setCertificateValidation(CertificateValidationType value) {
		this.certificateValidation = value;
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
	 * Sets the value of the timestampValidation property.
	 *
	 * @param value
	 *            allowed object is {@link TimestampValidationType }
	 *
	 */
	public void setTimestampValidation(TimestampValidationType value) {
		this.timestampValidation = value;
	}

	/**
	 * Sets the value of the trustService property.
	 *
	 * @param value
	 */
	public void setTrustService(List<TrustServiceType> value) {
		// The given list is stored as the caller passed it, so later changes the caller makes to
		// it show up in this object.
		this.trustService = value;
	}

}
