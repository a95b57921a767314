package de.galrovex.ws.csm.csm02.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="isAlive" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;any namespace='##other' processContents='lax' maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IsAliveRspType", propOrder = { "isAlive", "any" })
public class IsAliveRspType {

	// A primitive boolean: an absent or empty isAlive element reads as false, and false is always
	// written, since there is no null state.
	protected boolean isAlive;
	// Holds extra elements from other namespaces after isAlive, unmarshalled when known and kept
	// as DOM elements otherwise.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Ruft den Wert der isAlive-Eigenschaft ab.
	 * 
	 */
	public boolean isIsAlive() {
		return isAlive;
	}

	/**
	 * Legt den Wert der isAlive-Eigenschaft fest.
	 * 
	 */
	public void setIsAlive(boolean value) {
		this.isAlive = value;
	}

	/**
	 * Gets the value of the any property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Element }
	 * {@link Object }
	 * 
	 * 
	 */
	public List<Object> getAny() {
		// Lazy creation means getAny never returns null, and repeated calls return the same live
		// list.
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}

}
