// Stand-in for the JAXB binding generated from the ETSI trusted list service information extension
// schema (namespace http://uri.etsi.org/02231/v2/sie# as the code names it), written by hand with
// only the members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2.sie;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Binding of KeyUsageBitType: a named key usage bit and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyUsageBitType", propOrder = { "value" })
public class KeyUsageBitType {

	// No accessors here, unlike the generated class.
	@XmlValue
	protected boolean value;

	@XmlAttribute(name = "name")
	protected String name;

}
