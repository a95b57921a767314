package de.obvara.security.smartcard.pkcs15;

/**
 * A class that provides access to public key objects stored in the
 * smartprofile. <code><pre>
 * PublicKeyObjectAny ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPublicKeyAttributes CommonPublicKeyAttributes,
 * 	typeAttributes [1] Any
 * }
 * </pre></code>
 * 
 */
public class PublicKeyObjectAny extends PublicKeyObject {

  public static class Factory extends PublicKeyObject.Factory<PublicKeyObjectAny> {
    //
  }

  public static final Factory FACTORY = new Factory();

  @Override
  public AbstractValueObjectHolder getKeyAttributes() {
    // Wraps the [1] type attributes in a new generic holder on each call. isRSA is false even if
    // the key data is RSA.
    return AnyValueObjectHolder.FACTORY.create(baseGetTypeAttributes());
  }

  @Override
  public boolean isRSA() {
    return false;
  }
}
