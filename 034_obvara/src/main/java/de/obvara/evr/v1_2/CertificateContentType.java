package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * The content of a certificate as shown in the extended report: version, serial number, signature
 * algorithm, issuer, subject, validity period and extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateContentType", propOrder = { "version", "serialNumber", "signatureAlgorithm", "issuer",
		"subject", "validityPeriod", "extensions" })
public class CertificateContentType {

	// Version is optional and may stay null; elements are written in propOrder sequence.
	@XmlElement(name = "Version")
	protected BigInteger version;

	// required only shapes the schema; marshalling a null field still omits the element rather
	// than failing.
	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	@XmlElement(name = "SignatureAlgorithm")
	protected String signatureAlgorithm;

	@XmlElement(name = "Issuer", required = true)
	protected String issuer;

	@XmlElement(name = "Subject", required = true)
	protected String subject;

	@XmlElement(name = "ValidityPeriod", required = true)
	protected ValidityPeriodType validityPeriod;

	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public void setValidityPeriod(ValidityPeriodType value) {
		this.validityPeriod = value;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

}
