package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ExtExtendedKeyUsageType complex type.
 * 
 * <pre>
 * &lt;complexType name="ExtExtendedKeyUsageType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="ExtensionBaseType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="ServerAuth"/&gt;
 *         &lt;element ref="CapwapWTP"/&gt;
 *         &lt;element ref="CapwapAC"/&gt;
 *         &lt;element ref="NsSGC"/&gt;
 *         &lt;element ref="Smartcardlogon"/&gt;
 *         &lt;element ref="Other"/&gt;
 *         &lt;element ref="EapOverLAN"/&gt;
 *         &lt;element ref="TimeStamping"/&gt;
 *         &lt;element ref="IpsecUser"/&gt;
 *         &lt;element ref="Dvcs"/&gt;
 *         &lt;element ref="CodeSigning"/&gt;
 *         &lt;element ref="IpsecEndSystem"/&gt;
 *         &lt;element ref="MacAddress"/&gt;
 *         &lt;element ref="EapOverPPP"/&gt;
 *         &lt;element ref="ScvpClient"/&gt;
 *         &lt;element ref="ClientAuth"/&gt;
 *         &lt;element ref="ScvpServer"/&gt;
 *         &lt;element ref="OCSPSigning"/&gt;
 *         &lt;element ref="IpsecTunnel"/&gt;
 *         &lt;element ref="Scvp_responder"/&gt;
 *         &lt;element ref="IpsecIKE"/&gt;
 *         &lt;element ref="EmailProtection"/&gt;
 *         &lt;element ref="MsSGC"/&gt;
 *         &lt;element ref="SbgpCertAAServerAuth"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtExtendedKeyUsageType", propOrder = {
    "serverAuthOrClientAuthOrCodeSigning"
})
public class ExtExtendedKeyUsageType extends ExtensionBaseType {

  // Each usage is a separate element name inside one repeating choice, so the list keeps the order
  // and any duplicates as read. The element name, not the Java type, tells the entries apart.
  @XmlElementRefs({
      // Every entry uses the same namespace. An element with a matching local name from another
      // namespace matches no ref here, and this field has no wildcard to catch it.
      @XmlElementRef(name = "ServerAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "CapwapWTP", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "CapwapAC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "NsSGC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "Smartcardlogon", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "Other", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "EapOverLAN", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "TimeStamping", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "IpsecUser", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "Dvcs", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "CodeSigning", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "IpsecEndSystem", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "MacAddress", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "EapOverPPP", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "ScvpClient", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "ClientAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "ScvpServer", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "OCSPSigning", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "IpsecTunnel", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "Scvp_responder", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "IpsecIKE", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "EmailProtection", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "MsSGC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
      @XmlElementRef(name = "SbgpCertAAServerAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false)
  })
  protected List<JAXBElement<?>> serverAuthOrClientAuthOrCodeSigning;

  /**
   * Gets the value of the serverAuthOrClientAuthOrCodeSigning property.
   * 
   * <p>
   * This method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
   * serverAuthOrClientAuthOrCodeSigning property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getServerAuthOrClientAuthOrCodeSigning().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >} {@link JAXBElement }{@code <}{@link Object }{@code >}
   * {@link JAXBElement }{@code <}{@link Object }{@code >}
   * 
   * 
   */
  public List<JAXBElement<?>> getServerAuthOrClientAuthOrCodeSigning() {
    // The list is created lazily. Both null and empty mean no usages are listed. Entries must be
    // JAXBElement instances that carry one of the element names above.
    if (serverAuthOrClientAuthOrCodeSigning == null) {
      serverAuthOrClientAuthOrCodeSigning = new ArrayList<>();
    }
    return serverAuthOrClientAuthOrCodeSigning;
  }

}
