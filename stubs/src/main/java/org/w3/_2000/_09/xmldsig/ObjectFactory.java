// Stand-in for the JAXB binding generated from the W3C XML-Signature schema (namespace
// http://www.w3.org/2000/09/xmldsig#), written by hand with only the members the code uses.
// Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind, the XAdES
// marshaller with javax.xml.bind.
package org.w3._2000._09.xmldsig;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the XML-Signature binding classes.
 */
@XmlRegistry
@javax.xml.bind.annotation.XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * The generated factory has far more methods.
	 */
	public DigestMethodType createDigestMethodType() {
		return new DigestMethodType();
	}

}
