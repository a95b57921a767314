package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A class that provides access to private RSA key data stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateRSAKeyAttributes ::= SEQUENCE {
 * 		value Path OPTIONAL,
 * 		modulusLength INTEGER
 * }
 * </pre></code>
 * 
 */
public class PrivateRSAKeyAttributes extends AbstractKeyAttributesRSA {

  /**
   * Private and public RSA attributes share AbstractKeyAttributesRSA, so the RSA key objects can
   * cast to that type.
   */
  static class Factory extends ASN1Based.Factory<PrivateRSAKeyAttributes> {
    //
  }

  public static final Factory FACTORY = new Factory();

}
