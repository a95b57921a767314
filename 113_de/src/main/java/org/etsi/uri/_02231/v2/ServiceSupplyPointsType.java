package org.etsi.uri._02231.v2;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für ServiceSupplyPointsType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * 
 * <pre>
 * &lt;complexType name="ServiceSupplyPointsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ServiceSupplyPoint" type="{http://uri.etsi.org/02231/v2#}AttributedNonEmptyURIType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceSupplyPointsType", propOrder = { "serviceSupplyPoint" })
public class ServiceSupplyPointsType {

	// The schema requires at least one ServiceSupplyPoint. An empty list is accepted in memory but
	// is not valid against the schema.
	@XmlElement(name = "ServiceSupplyPoint", required = true)
	protected List<AttributedNonEmptyURIType> serviceSupplyPoint;

	/**
	 * Gets the value of the serviceSupplyPoint property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the serviceSupplyPoint property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getServiceSupplyPoint().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AttributedNonEmptyURIType }
	 * 
	 * 
	 */
	public List<AttributedNonEmptyURIType> getServiceSupplyPoint() {
		// Never returns null. The returned list is the live backing list, so changes made to it
		// are marshalled.
		if (serviceSupplyPoint == null) {
			serviceSupplyPoint = new ArrayList<AttributedNonEmptyURIType>();
		}
		return this.serviceSupplyPoint;
	}

}
