// Stand-in for the JAXB binding generated from the W3C XML-Signature schema (namespace
// http://www.w3.org/2000/09/xmldsig#), written by hand with only the members the code uses.
// Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind, the XAdES
// marshaller with javax.xml.bind.
package org.w3._2000._09.xmldsig;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of the complex type DigestMethodType: an element carrying an Algorithm URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigestMethodType")
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "DigestMethodType")
public class DigestMethodType {

	/**
	 * Unlike the generated class, mixed child content is unbound and dropped.
	 */
	@XmlAttribute(name = "Algorithm", required = true)
	@XmlSchemaType(name = "anyURI")
	@javax.xml.bind.annotation.XmlAttribute(name = "Algorithm", required = true)
	@javax.xml.bind.annotation.XmlSchemaType(name = "anyURI")
	protected String algorithm;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String value) {
		this.algorithm = value;
	}

}
