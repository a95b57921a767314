package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A class that provides access to private EC key data stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateECKeyAttributes ::= KeyAttributes
 * </pre></code>
 * 
 */
public class PrivateECKeyAttributes extends AbstractValueObjectHolder {

  /**
   * EC key attributes. toString prints child 1 as keyInfo after the superclass members.
   */
  static class Factory extends ASN1Based.Factory<PrivateECKeyAttributes> {
    //
  }

  public static final Factory FACTORY = new Factory();

  @Override
  public void toString(PrettyPrinter printer) {
    super.toString(printer);
    printer.appendMember("keyInfo", getValueHolder().getChild(1), null);
  }
}
