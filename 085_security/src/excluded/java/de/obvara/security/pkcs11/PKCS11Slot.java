/*
 * Wraps an IAIK slot together with the PKCS11Module it belongs to and a free-form attribute map.
 * Its display label is built from the slot ID and the token's label. Token access and presence
 * checks go to the underlying slot, and IAIK TokenExceptions are turned into PKCS11Exception
 * through PKCS11Tools.
 */
package de.obvara.security.pkcs11;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

public class PKCS11Slot implements IAttributeSupport, IPresentationSupport {

  private AttributeMap attributes;

  private Slot slot;

  private PKCS11Module module;

  public PKCS11Slot(Slot slot, PKCS11Module module) {
    this.attributes = new AttributeMap();
    this.slot = slot;
    this.module = module;
  }

  public Object getAttribute(Object key) {
    return attributes.get(key);
  }

  /**
   * Description, tip and toString all show the same text as getLabel.
   */
  public String getDescription() {
    return getLabel();
  }

  public String getIconName() {
    return null;
  }

  public long getId() {
    return getSlot().getSlotID();
  }

  /**
   * The ID comes first and a present token adds ": " and its label, so slot 2 holding a token
   * labeled X gives "2: X"; token lookup errors are swallowed and leave just the ID.
   */
  public String getLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(getSlot().getSlotID());
    try {
      if (getToken() != null) {
        sb.append(": ").append(getToken().getLabel());
      }
    } catch (PKCS11Exception e) {
    }
    return sb.toString();
  }

  public PKCS11Module getModule() {
    return module;
  }

  public Slot getSlot() {
    return slot;
  }

  public String getTip() {
    return getDescription();
  }

  /**
   * Returns null when the slot holds no token; otherwise every call builds a new PKCS11Token
   * wrapper that points back to this slot.
   */
  public PKCS11Token getToken() throws PKCS11Exception {
    Token token;
    try {
      token = getSlot().getToken();
    } catch (TokenException e) {
      throw PKCS11Tools.createException(e);
    }
    if (token == null) {
      return null;
    }
    return new PKCS11Token(token, this);
  }

  public boolean isTokenPresent() throws PKCS11Exception {
    try {
      return getSlot().getSlotInfo().isTokenPresent();
    } catch (TokenException e) {
      throw PKCS11Tools.createException(e);
    }
  }

  public Object removeAttribute(Object key) {
    return attributes.removeAttribute(key);
  }

  public Object setAttribute(Object key, Object value) {
    return attributes.setAttribute(key, value);
  }

  @Override
  public String toString() {
    return getLabel();
  }

}
