package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A class that provides access to private DSA key data stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateDSAKeyAttributes ::= KeyAttributes
 * </pre></code>
 * 
 */
public class PrivateDSAKeyAttributes extends AbstractValueObjectHolder {

  /**
   * DSA key attributes. toString prints child 1 as keyInfo after the superclass members.
   */
  static class Factory extends ASN1Based.Factory<PrivateDSAKeyAttributes> {
    //
  }

  public static final Factory FACTORY = new Factory();

  @Override
  public void toString(PrettyPrinter printer) {
    super.toString(printer);
    printer.appendMember("keyInfo", getValueHolder().getChild(1), null);
  }

}
