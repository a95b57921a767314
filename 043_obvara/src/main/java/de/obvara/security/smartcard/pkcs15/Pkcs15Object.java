/*
 * Wraps a PKCS#15 object stored as an ASN.1 sequence. Child 0 holds the common object attributes
 * and child 1 the class attributes; an optional [0]-tagged subclass-attributes element and a
 * [1]-tagged type-attributes element follow. The protected base accessors read and write these
 * positions in the value holder, and subclasses build their typed getters on top of them. Label,
 * flags and auth id are all read through a CommonObjectAttributes wrapper made fresh on each call.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * ASN1Based implementation of the PKCS15Object data type.
 * 
 */
public abstract class Pkcs15Object extends ASN1Based {

  static public class Factory<T extends Pkcs15Object> extends
      ASN1Based.Factory<T> {
    //
  }

  protected Pkcs15Object() {
    super();
  }

  protected ASN1ValueHolder baseGetClassAttributes() {
    return getValueHolder().getChild(1);
  }

  protected ASN1ValueHolder baseGetSubClassAttributes() {
    // Looks from child 2 onwards for an explicitly [0]-tagged element. The null it returns when
    // none exists is what baseSetTypeAttributes uses to choose between index 2 and 3.
    return getValueHolder().getNextTaggedGetChild(2, 0, true);
  }

  protected ASN1ValueHolder baseGetTypeAttributes() {
    // Uses the same search as the subclass attributes but for tag [1], so it finds the type
    // attributes at index 2 or 3.
    return getValueHolder().getNextTaggedGetChild(2, 1, true);
  }

  protected void baseSetClassAttributes(ASN1ValueHolder valueHolder) {
    getValueHolder().setChild(1, valueHolder);
  }

  /**
   * Writes the type attributes into child 2, or child 3 when the [0] subclass attributes occupy
   * child 2, wrapped in explicit tag [1], so baseGetTypeAttributes can find them again.
   */
  protected void baseSetTypeAttributes(ASN1ValueHolder valueHolder) {
    int index = baseGetSubClassAttributes() == null ? 2 : 3;
    getValueHolder().setChild(index, new ASN1TaggedHolder(true, 1, valueHolder));
  }

  public Identifier getAuthId() {
    return getCommonObjectAttributes().getAuthId();
  }

  public abstract ASN1Based getClassAttributes();

  public CommonObjectAttributes getCommonObjectAttributes() {
    // Builds a new wrapper around child 0 on every call, so callers that need several fields
    // should keep the result rather than call this repeatedly.
    return CommonObjectAttributes.FACTORY.create(getValueHolder().getChild(0));
  }

  public CommonObjectFlags getFlags() {
    return getCommonObjectAttributes().getFlags();
  }

  public abstract Identifier getIdentifier();

  public String getLabel() {
    return getCommonObjectAttributes().getLabel();
  }

  public abstract ASN1Based getSubClassAttributes();

  public abstract ASN1Based getTypeAttributes();

  @Override
  protected void initializeAfterCreateNew() {
    super.initializeAfterCreateNew();
    // A fresh object must have its common attributes in slot 0 before anything else. Otherwise
    // getCommonObjectAttributes, and with it getLabel, getFlags and getAuthId, would have nothing
    // to wrap.
    getValueHolder().setChild(
        0,
        CommonObjectAttributes.FACTORY.createNew().getValueHolder());
  }

  /**
   * Returns true unconditionally at this level.
   */
  public boolean isValid() {
    return true;
  }

  public void toString(PrettyPrinter printer) {
    printer.appendMember("commonObjectAttributes", getCommonObjectAttributes(),
        null);
    printer.appendMember("classAttributes", getClassAttributes(), null);
    printer.appendMember("subClassAttributes", getSubClassAttributes(), null);
    printer.appendMember("typeAttributes", getTypeAttributes(), null);
  }

}
