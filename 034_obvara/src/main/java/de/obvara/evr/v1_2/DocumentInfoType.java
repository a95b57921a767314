package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * <p>
 * Java class for DocumentInfoType complex type.
 * 
 * <pre>
 * &lt;complexType name="DocumentInfoType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="Size" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentInfoType", propOrder = {
    "name",
    "size"
})
public class DocumentInfoType {

  // Required name. A null value is written by leaving the element out, not by an empty element.
  @XmlElement(name = "Name", required = true)
  protected String name;
  // BigInteger follows xs:integer, which has no size limit and accepts negative values, so no
  // range is enforced here.
  @XmlElement(name = "Size", required = true)
  protected BigInteger size;

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the value of the size property.
   * 
   * @return possible object is {@link BigInteger }
   * 
   */
  public BigInteger getSize() {
    return size;
  }

  /**
   * Sets the value of the name property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Sets the value of the size property.
   * 
   * @param value
   *          allowed object is {@link BigInteger }
   * 
   */
  public void setSize(BigInteger value) {
    this.size = value;
  }

}
