package de.obvara.security.smartcard.pkcs15;

/**
 * A class that provides access to public RSA key objects stored in the
 * smartprofile.
 * 
 *<pre><code>
 * PublicKeyObjectRSA ::=
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPublicKeyAttributes CommonPublicKeyAttributes,
 * 	typeAttributes [1] Any
 * }
 * </code></pre>
 * 
 */
public class PublicKeyObjectRSA extends PublicKeyObject {

  public static class Factory extends PublicKeyObject.Factory<PublicKeyObjectRSA> {
    //
  }

  public static final Factory FACTORY = new Factory();

  private PublicRSAKeyAttributes publicRSAKeyAttributes;

  @Override
  public AbstractValueObjectHolder getKeyAttributes() {
    return getPublicRSAKeyAttributes();
  }

  public PublicRSAKeyAttributes getPublicRSAKeyAttributes() {
    return publicRSAKeyAttributes;
  }

  /**
   * Initialization after create. Subclasses may add initializations.
   */
  @Override
  protected void initializeAfterCreate() {
    super.initializeAfterCreate();
    // Parses the [1] type attributes as RSA attributes.
    publicRSAKeyAttributes = PublicRSAKeyAttributes.FACTORY.create(baseGetTypeAttributes());
  }

  /**
   * Initialization after createNew. Subclasses may add initializations.
   */
  @Override
  protected void initializeAfterCreateNew() {
    // The new RSA attributes are stored in child 2 under tag [1], so the encoding and the field
    // stay in step.
    super.initializeAfterCreateNew();
    publicRSAKeyAttributes = PublicRSAKeyAttributes.FACTORY.createNew();
    baseSetTypeAttributes(publicRSAKeyAttributes.getValueHolder());
  }

  @Override
  public boolean isRSA() {
    return true;
  }

}
