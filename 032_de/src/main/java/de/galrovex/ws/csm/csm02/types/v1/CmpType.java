package de.galrovex.ws.csm.csm02.types.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element name="PkiMessages" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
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
@XmlType(name = "CmpType", propOrder = { "pkiMessages", "any" })
public class CmpType {

	// PkiMessages is the raw payload; JAXB writes and reads it as base64Binary text, so callers
	// set and get plain bytes, never encoded text. The element is required, so it should not be
	// left null before marshalling.
	@XmlElement(name = "PkiMessages", required = true)
	protected byte[] pkiMessages;

	// Collects any trailing elements from other namespaces; with lax set, known types are
	// unmarshalled to their JAXB classes and unknown ones are kept as DOM elements.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Ruft den Wert der pkiMessages-Eigenschaft ab.
	 * 
	 * @return possible object is byte[]
	 */
	public byte[] getPkiMessages() {
		return pkiMessages;
	}

	/**
	 * Legt den Wert der pkiMessages-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is byte[]
	 */
	public void setPkiMessages(byte[] value) {
		this.pkiMessages = value;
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
		// Created lazily, so this list is never null to callers even when the message carried no
		// extra elements.
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}

}
