// Stand-in for the JAXB binding generated from the W3C XML-Signature schema (namespace
// http://www.w3.org/2000/09/xmldsig#), written by hand with only the members the code uses.
// Annotated for both JAXB APIs: the report builders marshal it with jakarta.xml.bind, the XAdES
// marshaller with javax.xml.bind.
package org.w3._2000._09.xmldsig;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Binding of the complex type SignatureType. The code only passes it around, so its content is not
 * bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType")
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "SignatureType")
public class SignatureType {

}
