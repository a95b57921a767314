/*
 * Base class for the builders of certificate extension entries in the extended report. A caller
 * sets the raw extension value, the critical flag and the OID. build then asks the subclass for
 * the typed extension through basicBuild and stamps the OID and critical flag on it. Finally it
 * wraps the extension in a JAXB element, named by the subclass, in the extended report namespace.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.ExtensionBaseType;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.report.etsi.ETSIReportTools;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.bouncycastle.asn1.ASN1Primitive;
import org.etsi.uri._01903.v1_3.IdentifierType;
import org.etsi.uri._01903.v1_3.ObjectIdentifierType;
import org.etsi.uri._01903.v1_3.QualifierType;

public abstract class CommonExtensionBuilder extends AbstractBuilder<JAXBElement<? extends ExtensionBaseType>> {

	/**
	 * The extension value.
	 */
	private byte[] value;

	/**
	 * The critical flag.
	 */
	private boolean critical;

	/**
	 * The oid to identify the extension.
	 */
	private String oid;

	protected CommonExtensionBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	protected abstract ExtensionBaseType basicBuild() throws BuilderException;

	@Override
	public JAXBElement<? extends ExtensionBaseType> build() throws BuilderException {
		ExtensionBaseType extension = basicBuild();
		// The id and critical flag are set here after basicBuild, so they replace whatever the
		// subclass put there.
		extension.setExtensionId(createObjectIdentifier(getOid()));
		extension.setCritical(isCritical());
		// The declared type is the runtime class of the extension, so the concrete subtype is
		// marshalled under the subclass's element name.
		return new JAXBElement(new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2, getElementName()),
				extension.getClass(), extension);
	}

	protected ObjectIdentifierType createObjectIdentifier(String oid) {
		ObjectIdentifierType objId = XadesOF.createObjectIdentifierType();
		IdentifierType identifier = XadesOF.createIdentifierType();
		identifier.setValue("urn:oid:" + oid);
		identifier.setQualifier(QualifierType.OID_AS_URN);
		objId.setIdentifier(identifier);
		return objId;
	}

	protected abstract String getElementName();

	public String getOid() {
		return oid;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Decodes the stored extension value into an ASN.1 primitive and turns an IOException from
	 * decoding into a BuilderException.
	 */
	protected ASN1Primitive unwrapValue() throws BuilderException {
		try {
			return CertificateTools.unwrapExtensionValue(getValue());
		} catch (IOException e) {
			throw new BuilderException(e);
		}
	}

}
