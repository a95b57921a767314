package de.galrovex.ws.csm.csm02.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request of the service's liveness check: carries no data of its own, only optional elements
 * from other namespaces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IsAliveReqType", propOrder = { "any" })
public class IsAliveReqType {

	// With lax set, elements with a known JAXB binding unmarshal to objects and the others stay
	// DOM elements.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * The live list of extra elements (DOM elements or known JAXB objects); never null.
	 */
	public List<Object> getAny() {
		// Created on first access, so additions go straight into the bound field.
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}
}
