package org.etsi.uri._02231.v2.sie;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für KeyUsageType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * 
 * <pre>
 * &lt;complexType name="KeyUsageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="KeyUsageBit" type="{http://uri.etsi.org/02231/v2/sie#}KeyUsageBitType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyUsageType", propOrder = { "keyUsageBit" })
public class KeyUsageType {

	// The schema requires at least one KeyUsageBit. JAXB does not check this minimum.
	@XmlElement(name = "KeyUsageBit", required = true)
	protected List<KeyUsageBitType> keyUsageBit;

	/**
	 * Gets the value of the keyUsageBit property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the keyUsageBit property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getKeyUsageBit().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link KeyUsageBitType }
	 * 
	 * 
	 */
	public List<KeyUsageBitType> getKeyUsageBit() {
		// An absent element gives an empty list, never null. Adding to the returned list changes
		// this object.
		if (keyUsageBit == null) {
			keyUsageBit = new ArrayList<KeyUsageBitType>();
		}
		return this.keyUsageBit;
	}

}
