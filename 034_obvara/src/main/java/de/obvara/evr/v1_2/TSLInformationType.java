package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Information regarding the trust service.
 * <p>
 * Java class for TSLInformationType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="TSLInformationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SchemeOperatorName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SchemeName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SchemeTerritory" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLInformationType", propOrder = { "schemeOperatorName",
		"schemeName", "schemeTerritory" })
public class TSLInformationType {

	// required=true only shapes the schema and the output. A null value here is still marshalled
	// without an error, and the element is simply left out.
	@XmlElement(name = "SchemeOperatorName", required = true)
	protected String schemeOperatorName;

	@XmlElement(name = "SchemeName", required = true)
	protected String schemeName;

	// The schema asks for at least one territory, but nothing here enforces that. An empty list
	// marshals to no elements.
	@XmlElement(name = "SchemeTerritory", required = true)
	protected List<String> schemeTerritory;

	/**
	 * Gets the value of the schemeName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getSchemeName() {
		return this.schemeName;
	}

	/**
	 * Gets the schemeOperatorName.
	 *
	 * @return the schemeOperatorName
	 */
	public String getSchemeOperatorName() {
		return this.schemeOperatorName;
	}

	/**
	 * Gets the value of the schemeTerritory property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the schemeTerritory property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getSchemeTerritory().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link String }
	 *
	 *
	 */
	public List<String> getSchemeTerritory() {
		// The list is created on first access, so the getter never returns null. Changes made to
		// the returned list change this object.
		if (schemeTerritory == null) {
			schemeTerritory = new ArrayList<>();
		}
		return this.schemeTerritory;
	}

	/**
	 * Sets the value of the schemeName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setSchemeName(String value) {
		this.schemeName = value;
	}

	/**
	 * Sets the schemeOperatorName.
	 *
	 * @param schemeOperatorName
	 *            the schemeOperatorName to set
	 */
	public void setSchemeOperatorName(String schemeOperatorName) {
		this.schemeOperatorName = schemeOperatorName;
	}

}
