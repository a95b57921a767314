package org.etsi.uri._02231.v2.sie;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für QualificationsType complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * 
 * <pre>
 * &lt;complexType name="QualificationsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="QualificationElement" type="{http://uri.etsi.org/02231/v2/sie#}QualificationElementType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QualificationsType", propOrder = { "qualificationElement" })
public class QualificationsType {

	// The schema requires at least one QualificationElement. An empty list still marshals, but the
	// output does not match the schema.
	@XmlElement(name = "QualificationElement", required = true)
	protected List<QualificationElementType> qualificationElement;

	/**
	 * Gets the value of the qualificationElement property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the qualificationElement property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getQualificationElement().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link QualificationElementType }
	 * 
	 * 
	 */
	public List<QualificationElementType> getQualificationElement() {
		// Never returns null. The returned list is the live backing list, so changes made to it
		// are marshalled.
		if (qualificationElement == null) {
			qualificationElement = new ArrayList<QualificationElementType>();
		}
		return this.qualificationElement;
	}

}
