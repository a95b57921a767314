package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A class that provides access to secret key objects stored in the
 * smartprofile. <code><pre>
 * SecretKeyObjectAny ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes		CommonObjectAttributes,
 * 	commonKeyAttributes					CommonKeyAttributes,
 * 	commonSecretKeyAttributes		CommonSecretKeyAttributes,
 * 	typeAttributes							[1] Any
 * }
 * </pre></code>
 * 
 */
public class SecretKeyObjectAny extends SecretKeyObject {

  public static class Factory extends SecretKeyObject.Factory<SecretKeyObjectAny> {
    //
  }

  public static final Factory FACTORY = new Factory();

  @Override
  public AbstractValueObjectHolder getKeyAttributes() {
    return AnyValueObjectHolder.FACTORY.create(baseGetTypeAttributes());
  }

  /**
   * Overrides the superclass, which keeps no parsed subclass attributes. Each call wraps child [0]
   * in a new generic object.
   */
  @Override
  public ASN1Based getSubClassAttributes() {
    return AnyObject.FACTORY.create(baseGetSubClassAttributes());
  }
}
