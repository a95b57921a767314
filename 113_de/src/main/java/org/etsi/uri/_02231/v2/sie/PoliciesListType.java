package org.etsi.uri._02231.v2.sie;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.ObjectIdentifierType;

/**
 * <p>
 * Java-Klasse für PoliciesListType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * 
 * <pre>
 * &lt;complexType name="PoliciesListType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PolicyIdentifier" type="{http://uri.etsi.org/01903/v1.3.2#}ObjectIdentifierType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PoliciesListType", propOrder = { "policyIdentifier" })
public class PoliciesListType {

	// PolicyIdentifier values come from the XAdES 1.3.2 namespace, not from this package's
	// namespace.
	@XmlElement(name = "PolicyIdentifier", required = true)
	protected List<ObjectIdentifierType> policyIdentifier;

	/**
	 * Gets the value of the policyIdentifier property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the policyIdentifier property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPolicyIdentifier().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ObjectIdentifierType }
	 * 
	 * 
	 */
	public List<ObjectIdentifierType> getPolicyIdentifier() {
		// Created lazily, so this getter never returns null. Entries added to the returned list
		// become part of this object.
		if (policyIdentifier == null) {
			policyIdentifier = new ArrayList<ObjectIdentifierType>();
		}
		return this.policyIdentifier;
	}

}
