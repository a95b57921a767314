/*
 * Holds one license: product id and version, type, validity dates, quantity, owner key, a list of
 * properties and a key. A license is authenticated by joining the hashed fields and the generic
 * properties with semicolons, taking an MD5 digest of that text and comparing it with the key as
 * decrypted by LicenseEnvironment. The outcome is cached in authentication, and every setter that
 * changes hashed data clears it, so the next isValidSignature recomputes it. isValidPeriod,
 * getState and getStateString all build on that cached check, and the NA instance stands for "no
 * license".
 */
package de.obvara.tools.license;

import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class License {

	/**
	 * Sentinel for a missing license; isDefined and getState recognise it by identity.
	 * setProductId also records the id as a non-generic property.
	 */
	protected static final License NA = new License();
	static {
		NA.setProductId("de.obvara.license.unavailable");
		NA.addProperty(LicenseProperty.NA);
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Only TYPE_FULL yields VALID in getState; any other type, including null, yields TEST once
	 * the period check passes.
	 */
	public static final String TYPE_TEST = "test";
	public static final String TYPE_FULL = "full";

	/**
	 * isValidSignature compares these with ==, which works because authenticate only ever assigns
	 * these same constant references.
	 */
	protected static final String AUTH_SUCCESS = "success";
	protected static final String AUTH_NONE = "none";
	protected static final String AUTH_FAILED = "failed";

	/**
	 * Return the major version of a license version string.
	 *
	 * @param version
	 *            The version string to evaluate.
	 * @return The major version number or -1.
	 */
	protected static int getMajorVersion(String version) {
		if (version == null) {
			return -1;
		}
		// The split limit of 2 keeps only the first segment separate: "3.1.4" gives ["3", "1.4"]
		// and so 3, while "beta" or "" fail to parse and give -1.
		String[] data = version.split("\\.", 2);
		try {
			return Integer.parseInt(data[0]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The message digest implementation used for hash computation. */
	private static MessageDigest MD;

	/**
	 * Created lazily and shared by all licenses. If MD5 is unavailable, the LicenseException
	 * propagates, and isValidSignature turns it into false.
	 */
	private static MessageDigest getMD() throws LicenseException {
		if (MD == null) {
			try {
				MD = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new LicenseException("message digest unavailable");
			}
		}
		return MD;
	}

	private static final Format DATEFORMAT;
	static {
		// All date formatting and parsing in this class goes through this one shared instance.
		DATEFORMAT = License.getDateFormat();
	}

	public static final Format getDateFormat() {
		return new LicenseDateFormat();
	}

	// known license attribute types
	public static final String PROPERTY_ID = "id";

	private static final ILogger Log = PACKAGE.Log;

	private String productId;

	private String productVersion;

	private String type;

	private Date validFrom;

	private Date validTo;

	/**
	 * Being final and initialised here, this is always 0.
	 */
	private final int licenseVersion = 0;

	private final List<LicenseProperty> properties = new ArrayList<>();

	private String ownerKey;

	private int quantity = 1;

	private byte[] key;

	/**
	 * Null means not yet checked. Any change to hashed data resets it to null so that the cached
	 * result is never stale.
	 */
	private String authentication = null;

	/**
	 * Generic properties enter the hash, so adding any property has to drop the cached
	 * authentication.
	 */
	protected void addProperty(LicenseProperty property) {
		properties.add(property);
		authentication = null;
	}

	/**
	 * The stored key is decrypted and compared byte by byte with a freshly computed hash; only an
	 * exact match counts as success, and either outcome is logged.
	 */
	protected void authenticate() throws LicenseException {
		byte[] calculatedKey = createHash();
		byte[] storedKey = decryptKey();
		if (!Arrays.equals(storedKey, calculatedKey)) {
			authentication = AUTH_FAILED;
		} else {
			authentication = AUTH_SUCCESS;
		}
		Log.info("{} authentication {}", this, authentication);
	}

	/**
	 * The generic flag decides whether createHash includes this property.
	 */
	protected void basicSetProperty(String name, String value, String options,
			boolean generic) {
		LicenseProperty property = LicenseProperty.create(this, name, value,
				options, generic);
		addProperty(property);
	}

	/**
	 * The order of the checks decides the result: a license with a valid period beats one without.
	 * Otherwise, when the other is full, it wins only if its major version is higher; for example,
	 * other "2.0" against this "1.5" gives -1. Every path returns -1 or 1, never 0.
	 */
	public int compareTo(Object other) {
		License that = (License) other;
		// a valid key is supposed to be "better" than any invalid key
		if (that.isValidPeriod()) {
			if (!this.isValidPeriod()) {
				return -1;
			}
		} else {
			if (this.isValidPeriod()) {
				return 1;
			}
		}
		if (that.isTypeFull()) {
			if (getMajorVersion(that.getProductVersion()) > getMajorVersion(this
					.getProductVersion())) {
				// a newer full version is better than an older version
				return -1;
			}
			return 1;
		}
		// positive integer indicates that this is better than the other object
		return 1;
	}

	/**
	 * Builds "id;version;type;from;to;quantity;owner;" followed by "nameValueUnit;" for each
	 * generic property in list order. A license with no dates and no generic properties thus
	 * hashes "p;1.0;full;;;1;owner;". Null fields append as "null", and reordering the properties
	 * changes the hash.
	 */
	public byte[] createHash() throws LicenseException {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getProductId());
		buffer.append(";");
		buffer.append(getProductVersion());
		buffer.append(";");
		buffer.append(getType());
		buffer.append(";");
		buffer.append(getValidFromString());
		buffer.append(";");
		buffer.append(getValidToString());
		buffer.append(";");
		buffer.append(getQuantity());
		buffer.append(";");
		buffer.append(getOwnerKey());
		buffer.append(";");
		for (LicenseProperty lp : properties) {
			if (lp.isGeneric()) {
				buffer.append(lp.getNameValueUnitString());
				buffer.append(";");
			}
		}
		return createHash(StringTools.toByteArray(buffer.toString()));
	}

	/**
	 * The digest is reset before update so that state left over from an earlier use cannot mix
	 * into this hash.
	 */
	synchronized protected byte[] createHash(byte[] buffer)
			throws LicenseException {
		MessageDigest messageDigest = getMD();
		messageDigest.reset();
		messageDigest.update(buffer);
		return messageDigest.digest();
	}

	/**
	 * Decrypt the key content stored in the license as this is the final hash
	 * string generated in a completed license.
	 * 
	 * @return the array of keys
	 */
	protected byte[] decryptKey() throws LicenseException {
		// Decryption is done by the LicenseEnvironment singleton, not by this class.
		return LicenseEnvironment.get().decrypt(getKey());
	}

	/**
	 * Licenses are considered equal, iff they have the same product, version,
	 * type, validity period, quantity, owner key and properties.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof License)) {
			return false;
		}
		License that = (License) other;
		// This assumes productId, productVersion, type and ownerKey are non-null on this instance,
		// otherwise a NullPointerException is thrown.
		if (!productId.equals(that.productId)) {
			return false;
		}
		if (!productVersion.equals(that.productVersion)) {
			return false;
		}
		if (!type.equals(that.type)) {
			return false;
		}
		// Together with the next check, this treats two null dates as equal and a null date as
		// unequal to a set one.
		if (validFrom == null && that.validFrom != null) {
			return false;
		}
		if (validFrom != null && !validFrom.equals(that.validFrom)) {
			return false;
		}
		if (validTo == null && that.validTo != null) {
			return false;
		}
		if (validTo != null && !validTo.equals(that.validTo)) {
			return false;
		}
		if (quantity != that.quantity) {
			return false;
		}
		if (!ownerKey.equals(that.ownerKey)) {
			return false;
		}
		if (properties.size() != that.properties.size()) {
			return false;
		}
		// The properties must match pairwise in list order, so the same properties in a different
		// order are unequal.
		Iterator i1 = properties.iterator();
		Iterator i2 = that.properties.iterator();
		while (i1.hasNext()) {
			LicenseProperty p1 = (LicenseProperty) i1.next();
			LicenseProperty p2 = (LicenseProperty) i2.next();
			if (!p1.equals(p2)) {
				return false;
			}
		}
		return true;
	}

	public byte[] getKey() {
		return key;
	}

	/**
	 * @return the string representation of the key.
	 */
	public String getKeyString() {
		// Returns an empty string when no key is set, otherwise the Base64 text that setKeyString
		// accepts back.
		byte[] bytes = getKey();
		if (bytes == null) {
			return "";
		}
		return StringTools.toString(Base64.encode(bytes));
	}

	/**
	 * Every license can have it own structure of properties. You can use this
	 * property to add an license version to keep the compatibility to old
	 * licenses.
	 */
	public int getLicenseVersion() {
		return licenseVersion;
	}

	public String getOwnerKey() {
		return ownerKey;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getProductVersionString() {
		return String.valueOf(productVersion);
	}

	public Iterator<LicenseProperty> getProperties() {
		return properties.iterator();
	}

	public Iterator<LicenseProperty> getProperties(final String name) {
		// Filters lazily on exact name equality; a null name matches nothing.
		return new FilterIterator<LicenseProperty>(properties.iterator()) {
			@Override
			protected boolean accept(LicenseProperty object) {
				return object.getName().equals(name);
			}
		};
	}

	public String getPropertiesString() {
		// Each property becomes "nameValueUnit" plus "|options" when options are non-empty,
		// followed by "; ", so the result ends in "; " unless there are no properties.
		StringBuilder result = new StringBuilder();
		for (LicenseProperty licenseProperty : properties) {
			result.append(licenseProperty.getNameValueUnitString());
			String options = licenseProperty.getOptionsString();
			if (!StringTools.isEmpty(options)) {
				result.append("|");
				result.append(options);
			}
			result.append("; ");
		}
		return result.toString();
	}

	public LicenseProperty getProperty(String name) {
		// Returns the first match in insertion order, or null.
		Iterator result = getProperties(name);
		if (result.hasNext()) {
			return (LicenseProperty) result.next();
		}
		return null;
	}

	public String getPropertyValue(String name) {
		LicenseProperty property = getProperty(name);
		return (null == property) ? null : property.getValue();
	}

	/**
	 * Returns all values of a property.
	 */
	public List<String> getPropertyValues(String name) {
		// Collects every value in insertion order, with duplicates kept; an unknown name gives an
		// empty list.
		List<String> result = new ArrayList<>();
		for (LicenseProperty property : properties) {
			if (property.getName().equals(name)) {
				result.add(property.getValue());
			}
		}
		return result;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getQuantityString() {
		return String.valueOf(getQuantity());
	}

	/**
	 * The checks run in a fixed order: the sentinel, then a null or different product, give NA; a
	 * bad signature or expired period gives INVALID; then full or test is chosen. A product major
	 * version above the license's finally overrides to INVALID. For example, product "3.0" against
	 * license "2.5" gives INVALID, and an unparseable license version (-1) loses to any parseable
	 * product version.
	 */
	public EnumLicenseState getState(LicenseProduct product) {
		if (this == NA) {
			return EnumLicenseState.NA;
		}
		if (product == null || !product.getId().equals(getProductId())) {
			return EnumLicenseState.NA;
		}
		if (!isValidPeriod()) {
			return EnumLicenseState.INVALID;
		}
		EnumLicenseState result;
		if (isTypeFull()) {
			result = EnumLicenseState.VALID;
		} else {
			result = EnumLicenseState.TEST;
		}
		if (getMajorVersion(product.getVersion()) > getMajorVersion(getProductVersion())) {
			return EnumLicenseState.INVALID;
		}
		return result;
	}

	/**
	 * The text starts with the test or full label and then appends one status phrase chosen from
	 * the result of getState.
	 */
	public String getStateString(LicenseProduct product) {
		StringBuilder result = new StringBuilder();
		if (isTypeTest()) {
			result.append(Msg.getString("License.InfoTestLicense"));
		} else {
			result.append(Msg.getString("License.InfoFullLicense"));
		}
		try {
			EnumLicenseState state = getState(product);
			if (state == EnumLicenseState.NA) {
				// A signed license reported as NA only because the product passed is
				// LicenseProduct.NA is described as not loaded rather than not valid.
				if (isValidSignature() && product == LicenseProduct.NA) {
					result.append(", " + Msg.getString("License.InfoNotLoaded"));
				} else {
					result.append(", " + Msg.getString("License.InfoNotValid"));
				}
			} else if (state == EnumLicenseState.INVALID) {
				if (isValidSignature()) {
					result.append(", "
							+ Msg.getString("License.InfoNoLongerValid"));
				} else {
					result.append(", " + Msg.getString("License.InfoNotValid"));
				}
			} else {
				// For TEST or VALID states, this shows the end date, or that there is no time
				// limit.
				if (getValidTo() != null) {
					result.append(", "
							+ Msg.getString("License.InfoValidUntil") + " ");
					result.append(getValidToString());
				} else {
					result.append(", "
							+ Msg.getString("License.InfoNoTimeLimit"));
				}
			}
		} catch (LicenseException e) {
			result.append(", "
					+ Msg.getString("License.InfoAuthenticationException"));
		}
		return result.toString();
	}

	public String getType() {
		return type;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	synchronized public String getValidFromString() {
		// A null date renders as an empty string, leaving an empty field between semicolons in the
		// hash and in toString.
		if (getValidFrom() == null) {
			return "";
		}
		return DATEFORMAT.format(getValidFrom());
	}

	public Date getValidTo() {
		return validTo;
	}

	synchronized public String getValidToString() {
		if (getValidTo() == null) {
			return "";
		}
		return DATEFORMAT.format(getValidTo());
	}

	@Override
	public int hashCode() {
		// This is consistent with equals, since equal licenses always share productId.
		return productId.hashCode();
	}

	public boolean isDefined() {
		return this != NA;
	}

	/**
	 * @return True if the license is a full license.
	 */
	protected boolean isTypeFull() {
		return type != null && type.equals(TYPE_FULL);
	}

	/**
	 * @return True if the license is a test license.
	 */
	protected boolean isTypeTest() {
		return type != null && type.equals(TYPE_TEST);
	}

	/**
	 * @return True if today is between the valid from and valid-to dates.
	 */
	public boolean isValidPeriod() {
		// The signature is checked first, so an unauthenticated license is never in its period.
		// Because setValidFrom and setValidTo normalise to 00:00:00 and 23:59:59, both end days
		// count as valid.
		if (!isValidSignature()) {
			return false;
		}
		Date now = DateEnvironment.get().now();
		if (validFrom != null && validFrom.compareTo(now) > 0) {
			return false;
		}
		if (validTo != null && validTo.compareTo(now) < 0) {
			return false;
		}
		return true;
	}

	synchronized public boolean isValidSignature() {
		try {
			// If authenticate throws, authentication stays null and the next call retries; the
			// failure still reports false.
			if (authentication == null) {
				authenticate();
			}
			return authentication == AUTH_SUCCESS;
		} catch (LicenseException e) {
			return false;
		}
	}

	public void removeProperty(String name) {
		// Removes every property with that name, using iterator.remove so the list can be changed
		// while it is being traversed.
		for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
			LicenseProperty lp = (LicenseProperty) iterator.next();
			if (lp.getName().equals(name)) {
				iterator.remove();
			}
		}
		authentication = null;
	}

	synchronized public void reset() {
		authentication = null;
	}

	public void setKey(byte[] key) {
		this.key = key;
		authentication = null;
	}

	/**
	 * @param keyString
	 *            The string representation of the key.
	 */
	public void setKeyString(String keyString) {
		// Null or empty clears the key. On a decode failure only a warning is logged, and the
		// previous key and cached authentication stay as they were.
		if ((null == keyString) || (keyString.length() == 0)) {
			setKey(null);
		} else {
			try {
				setKey(Base64.decode(keyString));
			} catch (IOException e) {
				Log.log(Level.WARN, "can not decode license key");
			}
		}
	}

	public void setOwnerKey(String ownerKey) {
		// Null is stored as an empty string, so equals and the hash text never see null here.
		if (null == ownerKey) {
			ownerKey = "";
		}
		this.ownerKey = ownerKey;
		authentication = null;
	}

	public void setProductId(String productId) {
		this.productId = productId;
		// The id is stored as a non-generic property, which keeps it out of the hash. addProperty
		// also clears the cached authentication.
		basicSetProperty(PROPERTY_ID, productId, null, false);
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
		authentication = null;
	}

	public void setProperty(String name, String value) {
		// Uses a different factory than the three-argument form; the property is created as
		// generic, so it enters the hash.
		addProperty(LicenseProperty.create(this, name, value, true));
	}

	public void setProperty(String name, String value, String unit) {
		// The third argument is passed on as the options string of a generic property.
		basicSetProperty(name, value, unit, true);
	}

	public void setQuantity(int quantity) {
		// Values below 1 are raised to 1, so 0 or -5 are stored as 1.
		if (quantity < 1) {
			quantity = 1;
		}
		this.quantity = quantity;
		authentication = null;
	}

	public void setQuantityString(String quantity) {
		try {
			// Parsing failures, including null, fall back to a quantity of 1.
			setQuantity(Integer.parseInt(quantity));
		} catch (NumberFormatException e) {
			setQuantity(1);
		}
	}

	public void setType(String type) {
		this.type = type;
		authentication = null;
	}

	public void setValidFrom(Date validFrom) {
		if (validFrom == null) {
			this.validFrom = null;
		} else {
			// The date is cloned so that the caller's Date is not mutated by the truncation to the
			// start of the day.
			this.validFrom = (Date) validFrom.clone();
			this.validFrom.setHours(0);
			this.validFrom.setMinutes(0);
			this.validFrom.setSeconds(0);
		}
		authentication = null;
	}

	synchronized public void setValidFromString(String dateString)
			throws ParseException {
		// Null or empty leaves the current date unchanged rather than clearing it; an unparseable
		// string throws ParseException.
		if ((null == dateString) || (dateString.length() == 0)) {
			return;
		}
		setValidFrom((Date) DATEFORMAT.parseObject(dateString));
	}

	public void setValidTo(Date validTo) {
		if (validTo == null) {
			this.validTo = null;
		} else {
			// Moving the end to 23:59:59 keeps the license valid through all of its last day.
			this.validTo = (Date) validTo.clone();
			this.validTo.setHours(23);
			this.validTo.setMinutes(59);
			this.validTo.setSeconds(59);
		}
		authentication = null;
	}

	synchronized public void setValidToString(String dateString)
			throws ParseException {
		if ((null == dateString) || (dateString.length() == 0)) {
			return;
		}
		setValidTo((Date) DATEFORMAT.parseObject(dateString));
	}

	@Override
	public String toString() {
		// Lists id, version, owner, dates and properties. Type, quantity and key are left out.
		StringBuilder result = new StringBuilder();
		result.append(getProductId());
		result.append("; ");
		result.append(getProductVersionString());
		result.append("; ");
		result.append(getOwnerKey());
		result.append("; ");
		result.append(getValidFromString());
		result.append("; ");
		result.append(getValidToString());
		result.append("; ");
		result.append(getPropertiesString());
		return result.toString();
	}
}
