/*
 * Maps extension OIDs to implementing classes and builds extension objects from an OID plus
 * optional DER bytes. The constructor registers the built-in classes by reading each one's public
 * static OID field. It then registers every IX509Extension that ProviderTools finds, under the OID
 * that instance reports, so a provider replaces a built-in with the same OID. create falls back to
 * GenericX509Extension for unknown OIDs. With no bytes it uses the public no-arg constructor;
 * otherwise it calls the class's static create(byte[]) by reflection.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionFactory;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.provider.ProviderTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SingletonClass
public class X509ExtensionFactory implements IX509ExtensionFactory {

	private static final String OID_FIELD_NAME = "OID";

	/**
	 * Created lazily inside the synchronized get, so concurrent first calls still build only one
	 * factory.
	 */
	private static IX509ExtensionFactory Instance;

	public static synchronized IX509ExtensionFactory get() {
		if (Instance == null) {
			Instance = new X509ExtensionFactory();
		}
		return Instance;
	}

	private Map<String, Class<? extends IX509Extension>> oidMap = new HashMap<String, Class<? extends IX509Extension>>();

	protected X509ExtensionFactory() {
		super();
		// first buildin extensions
		addOID(X509ExtensionExtendedKeyUsage.class);
		addOID(X509ExtensionKeyUsage.class);
		addOID(X509ExtensionBasicConstraints.class);
		addOID(X509ExtensionSubjectKeyIdentifier.class);
		addOID(X509ExtensionAuthorityKeyIdentifier.class);
		addOID(X509ExtensionCRLDistributionPoints.class);
		addOID(X509ExtensionSubjectAltNames.class);
		// then additional extensions
		Iterator<IX509Extension> providers = ProviderTools
				.providers(IX509Extension.class);
		while (providers.hasNext()) {
			IX509Extension provider = providers.next();
			// Each provider instance is used only to read its OID; create later builds new
			// instances from the class.
			addOID(provider.getOid(), provider.getClass());
		}
	}

	protected void addOID(Class<? extends IX509Extension> pClass) {
		String oid = null;
		try {
			Field oidField = pClass.getField(OID_FIELD_NAME);
			// The field is static, so the object passed to get is ignored.
			oid = (String) oidField.get(new String());
		} catch (SecurityException e) {
			return;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		}
		addOID(oid, pClass);
	}

	protected void addOID(String oid, Class<? extends IX509Extension> pClass) {
		oidMap.put(oid, pClass);
	}

	@Override
	public IX509Extension create(String oid, byte[] derValue) {
		Class<?> extensionClass = oidMap.get(oid);
		if (extensionClass == null) {
			return new GenericX509Extension(oid, derValue);
		}
		// A null value means only the OID is known, so an empty instance is built.
		if (derValue == null) {
			// only OID, create plain instance
			try {
				Constructor<?> constructor = extensionClass.getConstructor();
				return (IX509Extension) constructor.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(
						"default constructor must be present", e);
			}
		}
		try {
			Method method = extensionClass.getMethod("create",
					new Class[] { byte[].class });
			// invoke ignores the target for a static method. Any failure, including an IOException
			// from decoding that arrives wrapped in InvocationTargetException, is rethrown as
			// IllegalArgumentException.
			Object instance = method.invoke(extensionClass,
					new Object[] { derValue });
			return (IX509Extension) instance;
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"public static create(byte[]) must be present", e);
		}
	}
}
