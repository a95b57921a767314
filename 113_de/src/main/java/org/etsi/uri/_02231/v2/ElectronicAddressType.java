package org.etsi.uri._02231.v2;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für ElectronicAddressType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * 
 * <pre>
 * &lt;complexType name="ElectronicAddressType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="URI" type="{http://uri.etsi.org/02231/v2#}NonEmptyMultiLangURIType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElectronicAddressType", propOrder = { "uri" })
public class ElectronicAddressType {

	// The schema requires at least one URI. JAXB does not enforce this when marshalling, so an
	// empty list produces output that does not match the schema.
	@XmlElement(name = "URI", required = true)
	protected List<NonEmptyMultiLangURIType> uri;

	/**
	 * Gets the value of the uri property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the uri property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getURI().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link NonEmptyMultiLangURIType }
	 * 
	 * 
	 */
	public List<NonEmptyMultiLangURIType> getURI() {
		// Created lazily, so an address read without any URI elements yields an empty list, not
		// null. Callers can add to it directly.
		if (uri == null) {
			uri = new ArrayList<NonEmptyMultiLangURIType>();
		}
		return this.uri;
	}

}
