package de.obvara.security.smartcard.pkcs15;

/**
 * A class that provides access to private RSA key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PrivateKeyObjectRSA ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPrivateKeyAttributes CommonPrivateKeyAttributes,
 * 	typeAttributes [1] PrivateRSAKeyAttributes
 * }
 * </pre></code>
 * 
 */
public class PrivateKeyObjectRSA extends PrivateKeyObject {

  public static class Factory extends PrivateKeyObject.Factory<PrivateKeyObjectRSA> {

  }

  public static final Factory FACTORY = new Factory();

  private AbstractKeyAttributesRSA privateRSAKeyAttributes;

  @Override
  public AbstractValueObjectHolder getKeyAttributes() {
    return getPrivateRSAKeyAttributes();
  }

  public AbstractKeyAttributesRSA getPrivateRSAKeyAttributes() {
    return privateRSAKeyAttributes;
  }

  /**
   * Hook method for initialization after create. Subclasses may add
   * initializations.
   */
  @Override
  protected void initializeAfterCreate() {
    super.initializeAfterCreate();
    // Parsing reads the [1] type attributes from the existing value holder.
    privateRSAKeyAttributes = (AbstractKeyAttributesRSA) PrivateRSAKeyAttributes.FACTORY.create(baseGetTypeAttributes());
  }

  /**
   * Hook method for initialization after createNew. Subclasses may add
   * initializations.
   */
  @Override
  protected void initializeAfterCreateNew() {
    // The new RSA attributes are created and then stored in child 2 under tag [1]. Without this
    // step the encoding would lack type attributes, and the field would not match the value
    // holder.
    super.initializeAfterCreateNew();
    privateRSAKeyAttributes = (AbstractKeyAttributesRSA) PrivateRSAKeyAttributes.FACTORY.createNew();
    baseSetTypeAttributes(privateRSAKeyAttributes.getValueHolder());
  }

  @Override
  public boolean isRSA() {
    return true;
  }
}
