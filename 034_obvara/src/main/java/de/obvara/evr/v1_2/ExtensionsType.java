package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ExtensionsType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExtensionsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="Extension"/&gt;
 *         &lt;element ref="ExtendedKeyUsage"/&gt;
 *         &lt;element ref="KeyUsage"/&gt;
 *         &lt;any/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = {
    "extensionOrKeyUsageOrExtendedKeyUsage"
})
public class ExtensionsType {

  // The element refs are tried first. Anything that matches none of the three names falls through
  // to the lax wildcard and arrives either as a bound object or as a DOM element. Mixed entry
  // types are therefore normal here.
  @XmlAnyElement(lax = true)
  @XmlElementRefs({ @XmlElementRef(name = "Extension", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "ExtendedKeyUsage", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "KeyUsage", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false) })
  protected List<Object> extensionOrKeyUsageOrExtendedKeyUsage;

  /**
   * Gets the value of the extensionOrKeyUsageOrExtendedKeyUsage property.
   * 
   * <p>
   * This method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
   * extensionOrKeyUsageOrExtendedKeyUsage property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getExtensionOrKeyUsageOrExtendedKeyUsage().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link Object }
   * 
   * 
   */
  public List<Object> getExtensionOrKeyUsageOrExtendedKeyUsage() {
    // Lazy creation. Order is kept across known and unknown extensions.
    if (extensionOrKeyUsageOrExtendedKeyUsage == null) {
      extensionOrKeyUsageOrExtendedKeyUsage = new ArrayList<>();
    }
    return extensionOrKeyUsageOrExtendedKeyUsage;
  }

}
