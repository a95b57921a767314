package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.AttributeBaseType;

/**
 * <p>
 * Java class for SAOtherAttributeType complex type.
 * 
 * <pre>
 * &lt;complexType name="SAOtherAttributeType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://uri.etsi.org/019102/v1.2.1#}AttributeBaseType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" form="qualified"/&gt;
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}base64Binary" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SAOtherAttributeType", propOrder = {
    "type",
    "value"
})
public class SAOtherAttributeType extends AttributeBaseType {

  // The only required child. The type string is not checked against any fixed set of values.
  @XmlElement(required = true)
  protected String type;
  // Each entry is the decoded bytes of one base64 element. The arrays are stored as given, with no
  // copying.
  protected List<byte[]> value;

  /**
   * Gets the value of the type property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getType() {
    return type;
  }

  /**
   * Gets the value of the value property.
   * 
   * <p>
   * This method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the
   * value property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getValue().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list byte[]
   * 
   * 
   */
  public List<byte[]> getValue() {
    // The list is created lazily. Zero values are allowed, and both null and an empty list write
    // no value elements.
    if (value == null) {
      value = new ArrayList<>();
    }
    return value;
  }

  /**
   * Sets the value of the type property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setType(String value) {
    this.type = value;
  }

}
