/*
 * Maps attribute type OIDs to concrete IX509Attribute classes and builds instances by reflection.
 * The single lazily created instance fills its map once, in the constructor, by reading each
 * class's public OID field. The create method looks up the attribute's type in that map, falls
 * back to UnknownAttribute, and calls the class's public one-argument Attribute constructor. The
 * byte-array variant first decodes DER into an Attribute and then takes the same path.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.component.SingletonClass;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A factory that creates typed {@link IX509Attribute} instances from ASN.1
 * {@link Attribute} structures.
 * 
 */
@SingletonClass
public class X509AttributeFactory implements IX509AttributeFactory {

	private static final String OID_FIELD_NAME = "OID";

	/**
	 * Created on the first call of get(). Because get is synchronized, concurrent first calls
	 * still build only one instance.
	 */
	private static X509AttributeFactory Instance;

	/**
	 * @return A IX509AttributeFactory instance.
	 */
	public static synchronized IX509AttributeFactory get() {
		if (Instance == null) {
			Instance = new X509AttributeFactory();
		}
		return Instance;
	}

	/**
	 * Keys are OID strings and values are Class objects. The map is filled only during
	 * construction, so a later registration with the same OID replaces an earlier one.
	 */
	private Map oidMap = new HashMap();

	protected X509AttributeFactory() {
		super();
		addOID(AdditionalInformationAttribute.class);
		addOID(ISISMTTRestriction.class);
		addOID(ProcurationAttribute.class);
		addOID(SubjectDirectoryAttributes.class);
		addOID(AdmissionAttribute.class);
		addOID(CommonNameAttribute.class);
		addOID(CountryOfCitizenshipAttribute.class);
		addOID(CountryOfResidenceAttribute.class);
		addOID(DateOfBirthAttribute.class);
		addOID(GenderAttribute.class);
		addOID(GivenNameAttribute.class);
		addOID(ISISMTTDeclarationOfMajority.class);
		addOID(ISISMTTMonetaryLimit.class);
		addOID(ISISMTTQcEuLimitValue.class);
		addOID(ISISMTTLiabilityLimitationFlagAttribute.class);
		addOID(NameAtBirthAttribute.class);
		addOID(PlaceOfBirthAttribute.class);
		addOID(PostalAddressAttribute.class);
		addOID(SurnameAttribute.class);
		addOID(TitleAttribute.class);
		addOID(UnknownAttribute.class);
	}

	private void addOID(Class pClass) {
		String oid;
		try {
			Field oidField = pClass.getField(OID_FIELD_NAME);
			// The field is static, so the object passed to get is ignored. Its value must be a
			// String or the cast fails.
			oid = (String) oidField.get(new String());
		} catch (SecurityException e) {
			// If a security manager denies reflective access, the class is left unregistered
			// instead of failing construction. Attributes of that type then fall back to
			// UnknownAttribute.
			return;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		}
		oidMap.put(oid, pClass);
	}

	public IX509Attribute create(Attribute attribute) {
		String oid = attribute.getAttrType();
		Class attributeClass = (Class) oidMap.get(oid);
		if (attributeClass == null) {
			attributeClass = UnknownAttribute.class;
		}
		// Any failure here is rethrown as IllegalArgumentException, including a missing
		// constructor, a constructor that throws, or a class not implementing IX509Attribute.
		try {
			// find the constructor accepting an Attribute
			Constructor constructor = attributeClass
					.getConstructor(new Class[] { Attribute.class });
			// and create the instance
			Object instance = constructor
					.newInstance(new Object[] { attribute });
			return (IX509Attribute) instance;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"constructor accepting a single 'Attribute' must be present",
					e);
		}
	}

	public IX509Attribute create(byte[] derEncodedAttribute) throws IOException {
		Attribute attribute = (Attribute) (Object) ASN1BasedTools.create(
				(ASN1Based.Factory) AttributeAny.FACTORY, derEncodedAttribute);
		return create(attribute);
	}
}
