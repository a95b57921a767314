/*
 * Base for PKCS#15 public key objects. Its factory removes an outer tag before parsing, and picks
 * a subclass by shape: a plain sequence gives the RSA variant, and a tagged element of any number
 * gives the generic Any variant. After parsing, the common public key attributes are read from the
 * subclass-attributes slot into a cached field. The setter changes only that cache.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A class that provides access to public key objects stored in the
 * smartprofile.
 * 
 * <code><pre>
 * PublicKeyObject ::= 
 *  SEQUENCE {
 * 	commonObjectAttributes CommonObjectAttributes,
 * 	commonKeyAttributes CommonKeyAttributes,
 * 	commonPublicKeyAttributes CommonPublicKeyAttributes,
 * 	typeAttributes [1] Any
 * }
 * </pre></code>
 * 
 */
abstract public class PublicKeyObject extends KeyObject {

  static class Factory<T extends PublicKeyObject> extends KeyObject.Factory<T> {

    @Override
    protected T basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
      ASN1Encodable newAsn1 = asn1;
      // Both explicit and implicit outer tags are reduced to their base object, so the sequence
      // inside is what gets parsed.
      if (newAsn1 instanceof ASN1TaggedObject taggedObject) {
        newAsn1 = taggedObject.getBaseObject();
      }
      return super.basicCreate(newAsn1);
    }

    protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable asn1)
        throws ObjectCreationException {
      // Null input produces a null factory, not an exception.
      if (asn1 == null) {
        return null;
      }
      if (ASN1Tools.isASN1Sequence(asn1)) {
        return PublicKeyObjectRSA.FACTORY;
      } else if (ASN1Tools.isASN1Tagged(asn1)) {
        return PublicKeyObjectAny.FACTORY;
      }
      // Any other primitive, for example an OCTET STRING, is refused.
      throw new ObjectCreationException(
          "PublicKeyObject based on " + asn1 + " not supported");
    }
  }

  public static final Factory<PublicKeyObject> FACTORY = new Factory<>();

  private CommonPublicKeyAttributes commonPublicKeyAttributes;

  protected PublicKeyObject() {
    super();
  }

  public CommonPublicKeyAttributes getCommonPublicKeyAttributes() {
    return commonPublicKeyAttributes;
  }

  @Override
  public ASN1Based getSubClassAttributes() {
    return getCommonPublicKeyAttributes();
  }

  @Override
  protected void initializeAfterCreate() {
    super.initializeAfterCreate();
    // The superclass runs first so the value holder exists. The subclass slot is found by scanning
    // from child 2 for tag [0].
    commonPublicKeyAttributes = CommonPublicKeyAttributes.FACTORY
        .create(baseGetSubClassAttributes());
  }
  
  /**
   * Only the cached field changes; nothing here writes the new attributes into the value holder.
   */
  public void setCommonPublicKeyAttributes(
  		CommonPublicKeyAttributes commonPublicKeyAttributes) {
  	this.commonPublicKeyAttributes = commonPublicKeyAttributes;
  }
}
