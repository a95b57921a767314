// Stand-in for the JAXB binding generated from the ETSI trusted list schema (TS 119 612 / TS 102 231 v2,
// namespace http://uri.etsi.org/02231/v2# as the code names it), written by hand with only the
// members the code uses (jakarta.xml.bind, as the trusted list code reads it with that API).
package org.etsi.uri._02231.v2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlMixed;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of AnyType: mixed content of any elements. Elements the binding declares come as
 * JAXBElement, others as DOM elements, text as String.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnyType", propOrder = { "content" })
@XmlSeeAlso({ ExtensionType.class })
public class AnyType {

	@XmlMixed
	@XmlAnyElement(lax = true)
	protected List<Object> content;

	public List<Object> getContent() {
		if (content == null) {
			content = new ArrayList<>();
		}
		return this.content;
	}

}
