package de.obvara.tools.license;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Some static functions around licenses
 * 
 */
final public class LicenseTools {

	/**
	 * The XML SAX Parser only created once. It is reusable
	 */
	private static SAXParser parser;

	private static final ILogger Log = PACKAGE.Log;

	static {
		try {
			// Created once at class load; loadLicense is synchronized because this single parser
			// instance is shared by all callers.
			parser = SAXTools.getParserFactory().newSAXParser();
		} catch (Exception ex) {
			throw new IllegalArgumentException("error creating SAXParser", ex);
		}
		try {
			// do not resolve external entities in license documents
			XMLReader reader = parser.getXMLReader();
			// If the reader rejects either feature, the SAXException is swallowed and parsing
			// proceeds with the parser's default entity handling.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (SAXException ex) {
			// the parser does not support these features
		}
	}

	/**
	 * The {@link LicenseProduct} <code>id</code> of <code>owner</code> (an object or its class),
	 * see {@link #createProduct(Object, String, String, boolean)}. A new product's version is the
	 * implementation version of the owner's package (null when not running from a jar).
	 * 
	 * @param owner
	 * @param id
	 * @return The product.
	 */
	public static LicenseProduct createProduct(Object owner, String id) {
		Class<?> ownerClass = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		return createProduct(owner, id, ownerClass.getPackage().getImplementationVersion(), false);
	}

	/**
	 * The {@link LicenseProduct} <code>id</code> of <code>owner</code>: the one registered with
	 * the {@link LicenseEnvironment}, else a new one in <code>version</code>, registered there.
	 * 
	 * @param owner
	 * @param id
	 * @param version
	 * @param main
	 *            Whether it is the main product for license checks.
	 * @return The product.
	 */
	public static LicenseProduct createProduct(Object owner, String id, String version, boolean main) {
		LicenseProduct product = LicenseEnvironment.get().lookupProduct(id);
		if (product != null && product != LicenseProduct.NA) {
			return product;
		}
		product = new LicenseProduct();
		product.setId(id);
		product.setVersion(version);
		product.setMain(main);
		product.install();
		return product;
	}

	/**
	 * Decrypt a byte array with a key of arbitrary type. This method is used to
	 * decrypt key protected license parts.
	 * 
	 * @param input
	 * 
	 * @return The decrypted byes.
	 */
	static public byte[] decrypt(byte[] input, Key key) throws LicenseException {
		// Null input or null key yields null rather than an exception, so callers must check the
		// result.
		if (input == null || key == null) {
			return null;
		}
		try {
			Cipher cp;
			try {
				// Falls back to the provider's default RSA transformation when this exact name is
				// not available.
				cp = Cipher.getInstance("RSA/NONE/PKCS1PADDING");
			} catch (NoSuchAlgorithmException nse) {
				cp = Cipher.getInstance("RSA");
			}
			cp.init(Cipher.DECRYPT_MODE, key);
			return cp.doFinal(input);
		} catch (final Exception e) {
			// Every cipher failure, including a wrong key or bad padding, surfaces as
			// LicenseException with the original as cause.
			throw new LicenseException(e.getMessage(),e);
		}
	}

	/**
	 * Encrypt a byte array with a key of arbitrary type. This method is used to
	 * protect key protected license parts.
	 * 
	 * @param input
	 * 
	 * @return The encrypted byes.
	 */
	static public byte[] encrypt(byte[] input, Key key) throws LicenseException {
		if (input == null || key == null) {
			return null;
		}
		try {
			// Unlike decrypt, there is no fallback transformation here, so a missing algorithm
			// becomes a LicenseException.
			Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1Padding");
			cp.init(Cipher.ENCRYPT_MODE, key);
			return cp.doFinal(input);
		} catch (final Exception e) {
			throw new LicenseException(e.getMessage(),e);
		}
	}

	/**
	 * Collect and return a list of all properties with a specified name in
	 * <code>licenses</code>.
	 * <p>
	 * Note: the property value is NOT checked for validity!
	 * 
	 * @param licenses
	 *            The licenses to query
	 * @param propertyName
	 *            The name of the properties to return
	 * @return The list of named properties
	 */
	public static List<LicenseProperty> getLicenseProperties(
			List<License> licenses, String propertyName) {
		// Empty when no license carries the property; licenses must not be null.
		List<LicenseProperty> result = new ArrayList<LicenseProperty>();
		for (License license : licenses) {
			Iterator<LicenseProperty> iL = license.getProperties(propertyName);
			while (iL.hasNext()) {
				LicenseProperty licenseProperty = iL.next();
				result.add(licenseProperty);
			}
		}
		return result;
	}

	/**
	 * Collect and return the <strong>maximum</strong> property with a specified
	 * name in <code>licenses</code>. Comparison is based on the unified value
	 * denotation that has been set up.
	 * <p>
	 * Note: the property value is NOT checked for validity!
	 * 
	 * @param licenses
	 *            The licenses to query
	 * @param propertyName
	 *            The name of the properties to return
	 * @return The maximum property of a named property
	 */
	public static LicenseProperty getLicensePropertyMax(
			List<License> licenses, String propertyName) {
		LicenseProperty max = null;
		for (License license : licenses) {
			Iterator<LicenseProperty> iL = license.getProperties(propertyName);
			while (iL.hasNext()) {
				LicenseProperty licenseProperty = iL.next();
				// An unlimited property ends the search at once, ahead of any canonical value
				// comparison.
				if (licenseProperty.isUnlimited()) {
					// good enough, you always win...
					return licenseProperty;
				}
				// Returns null if no license has the property; on equal canonical values the first
				// one found is kept.
				if (max == null) {
					max = licenseProperty;
				} else if (licenseProperty.getCanonicalValue() > max
						.getCanonicalValue()) {
					max = licenseProperty;
				}
			}
		}
		return max;
	}

	/**
	 * 
	 * @param licenses
	 * @param propertyName
	 * @param value
	 * @return the strongest license state for a specific propertyValue within
	 *         <code>licenses</code>. (e.g State.Active is stronger than
	 *         State.Suspended).
	 */
	public static EnumLicenseState getLicensePropertyWithValueState(
			List<License> licenses, String propertyName, String value) {
		// NA is the starting point, so it is returned when no property has the given value; a null
		// value never matches.
		EnumLicenseState result = EnumLicenseState.NA;
		for (License license : licenses) {
			Iterator<LicenseProperty> iL = license.getProperties(propertyName);
			while (iL.hasNext()) {
				LicenseProperty licenseProperty = iL.next();
				String propertyValue = licenseProperty.getValue();
				if (propertyValue != null && propertyValue.equals(value)) {
					EnumLicenseState state = license.getState(LicenseEnvironment
							.get().lookupProduct(license.getProductId()));
					// Relies on enum declaration order: a later constant counts as stronger.
					if (result.compareTo(state) < 0) {
						result = state;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Load a license XML document found in <code>locator</code> and create the
	 * internal license model for it.
	 * 
	 * @param locator
	 * @return as List of Licences.
	 * @throws LicenseException
	 */
	synchronized static public List<License> loadLicense(ILocator locator)
			throws LicenseException {
		InputStream inst = null;
		try {
			inst = locator.getInputStream();
			// A locator that yields no stream is reported as not found rather than as a parse
			// error.
			if (inst == null) {
				throw new LicenseException("'" + locator.getFullName()
						+ "' not found");
			}

			LicensesHandler handler = new LicensesHandler();

			parser.parse(inst, handler);
			return handler.getLicenses();
		} catch (SAXException sex) {
			// unwrap a LicenseException raised by an element handler
			Throwable cause = sex.getException();
			// Element handlers wrap LicenseException in SAXException, so it is rethrown unchanged
			// to keep its message.
			if (cause instanceof LicenseException) {
				throw ((LicenseException) cause);
			} else {
				throw new LicenseException("error parsing '"
						+ locator.getFullName() + "'", sex);
			}
		} catch (Exception e) {
			Throwable cause = e.getCause();
			if (cause instanceof LicenseException) {
				throw ((LicenseException) cause);
			} else {
				throw new LicenseException("error parsing '"
						+ locator.getFullName() + "'", e);
			}
		} finally {
			// Runs on every path, including the not found case where inst is null.
			StreamTools.close(inst);
		}
	}

	/**
	 * Check if <code>theName</code> matches one of the regular expression
	 * values of the property <code>checkName</code> in the license.
	 * <p>
	 * An empty <code>checkName</code> matches always.
	 * 
	 * @param theLicense
	 *            The license to check
	 * @param checkName
	 *            the name of the property holding the patterns
	 * @param theName
	 *            the name to check
	 * @return true if theName matches one of the property values
	 */
	public static boolean matchesPattern(License theLicense, String checkName,
			String theName) {
		if (StringTools.isEmpty(checkName)) {
			return true;
		}

		Iterator iValues = theLicense.getPropertyValues(checkName).iterator();
		while (iValues.hasNext()) {
			// Each value is trimmed and then used as a full-match regular expression against
			// theName.
			String theValue = ((String) iValues.next()).trim();

			try {
				if (theName.matches(theValue)) {
					return true;
				}
			}  catch(PatternSyntaxException ex) {
				// An invalid pattern is logged and skipped, and the remaining values are still
				// tried.
				Log.info("license {} property {} is not a pattern",theLicense,theValue);
			} 
		}
		return false;
	}

	/**
	 * Publish a loaded license as an observation (source "license").
	 * 
	 * @param license
	 */
	public static void publishLoaded(License license) {
		EnumLicenseState state = license.getState(LicenseEnvironment.get().lookupProduct(license.getProductId()));
		Observation.builder().source("license") //$NON-NLS-1$
				.message(PACKAGE.Messages.getMessage("LicenseTools.loaded", license.getProductId(), //$NON-NLS-1$
						license.getProductVersion(), license.getOwnerKey(), license.getValidToString(), state))
				.put("productId", license.getProductId()).put("productVersion", license.getProductVersion()) //$NON-NLS-1$ //$NON-NLS-2$
				.put("owner", license.getOwnerKey()).put("validTo", license.getValidToString()) //$NON-NLS-1$ //$NON-NLS-2$
				.put("state", state.getId()).build().publish(); //$NON-NLS-1$
	}

	/**
	 * Publish a committed withdrawal: it is written to the transaction log of
	 * the account when the property asks for it.
	 * 
	 * @param account
	 * @param property
	 * @param amount
	 */
	static void publishWithdraw(LicenseAccount account,
			LicenseProperty property, int amount) {
		// The file log is written only when the property has a "log" option, whatever its value.
		if (property.getOption("log") != null) { //$NON-NLS-1$
			property.getUnit().logWithdraw(account, amount);
		}
	}

	/**
	 * Save the collected license information into a external document
	 * 
	 * @param container
	 * @param output
	 * @throws LicenseException
	 */
	public static void saveRepository(LicenseRepository container,
			ILocator output) throws LicenseException {
		OutputStream stream = null;
		try {
			stream = output.getOutputStream();
			XMLSerializationContext context = new XMLSerializationContext(
					stream, false);
			LicenseContainerSerializer serializer = new LicenseContainerSerializer(
					context);
			// The stream is closed in finally even if serialization fails partway.
			serializer.serialize(container);
		} catch (IOException e) {
			throw new LicenseException("error writing license information", e);
		} finally {
			StreamTools.close(stream);
		}
	}

	private LicenseTools() {
		super();
	}

}
