package de.obvara.pdf.crypt;

import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * The encryption dictionary of a document (/Encrypt of the trailer) with
 * typed access to its entries.
 */
public class COSEncryption {

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_SubFilter = COSName.constant("SubFilter"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSName DK_Length = COSName.constant("Length"); //$NON-NLS-1$

	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_O = COSName.constant("O"); //$NON-NLS-1$

	public static final COSName DK_U = COSName.constant("U"); //$NON-NLS-1$

	public static final COSName DK_OE = COSName.constant("OE"); //$NON-NLS-1$

	public static final COSName DK_UE = COSName.constant("UE"); //$NON-NLS-1$

	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSName DK_Perms = COSName.constant("Perms"); //$NON-NLS-1$

	public static final COSName DK_EncryptMetadata = COSName.constant("EncryptMetadata"); //$NON-NLS-1$

	public static final COSName DK_CF = COSName.constant("CF"); //$NON-NLS-1$

	public static final COSName DK_StmF = COSName.constant("StmF"); //$NON-NLS-1$

	public static final COSName DK_StrF = COSName.constant("StrF"); //$NON-NLS-1$

	public static final COSName DK_EFF = COSName.constant("EFF"); //$NON-NLS-1$

	public static final COSName DK_CFM = COSName.constant("CFM"); //$NON-NLS-1$

	public static final COSName DK_AuthEvent = COSName.constant("AuthEvent"); //$NON-NLS-1$

	public static final COSName CN_Filter_Standard = COSName.constant("Standard"); //$NON-NLS-1$

	public static final COSName CN_StdCF = COSName.constant("StdCF"); //$NON-NLS-1$

	public static final COSName CN_Identity = COSName.constant("Identity"); //$NON-NLS-1$

	public static final COSName CN_CFM_None = COSName.constant("None"); //$NON-NLS-1$

	public static final COSName CN_CFM_V2 = COSName.constant("V2"); //$NON-NLS-1$

	public static final COSName CN_CFM_AESV2 = COSName.constant("AESV2"); //$NON-NLS-1$

	public static final COSName CN_CFM_AESV3 = COSName.constant("AESV3"); //$NON-NLS-1$

	public static final COSName CN_DocOpen = COSName.constant("DocOpen"); //$NON-NLS-1$

	/**
	 * The encryption over dict, or null.
	 *
	 * @param dict the encryption dictionary
	 * @return the encryption
	 */
	public static COSEncryption createFromCos(COSDictionary dict) {
		return dict == null ? null : new COSEncryption(dict);
	}

	/**
	 * A new, empty encryption dictionary.
	 *
	 * @return the encryption
	 */
	public static COSEncryption createNew() {
		// Empty dictionary. Every getter answers its default until set.
		return new COSEncryption(COSDictionary.create());
	}

	private final COSDictionary dict;

	protected COSEncryption(COSDictionary dict) {
		this.dict = dict;
	}

	public COSDictionary cosGetDict() {
		return dict;
	}

	public COSDictionary cosGetObject() {
		return dict;
	}

	protected int getInt(COSName key, int defaultValue) {
		COSObject o = dict.get(key);
		// A missing or non-numeric entry gives defaultValue.
		return o.asNumber() == null ? defaultValue : o.asNumber().intValue();
	}

	protected byte[] getBytes(COSName key) {
		COSString s = dict.get(key).asString();
		// A missing or non-string entry gives null. The returned array is the string's own.
		return s == null ? null : s.byteValue();
	}

	protected void setBytes(COSName key, byte[] bytes) {
		if (bytes == null) {
			dict.remove(key);
		} else {
			// Stored in hex form. null removes the key instead.
			dict.put(key, COSString.createHex(bytes));
		}
	}

	public COSName getFilter() {
		return dict.get(DK_Filter).asName();
	}

	public void setFilter(COSName filter) {
		dict.put(DK_Filter, filter);
	}

	public int getV() {
		return getInt(DK_V, 0);
	}

	public void setV(int v) {
		dict.put(DK_V, COSInteger.create(v));
	}

	public int getR() {
		return getInt(DK_R, 0);
	}

	public void setR(int r) {
		dict.put(DK_R, COSInteger.create(r));
	}

	/**
	 * The key length in bits (40 when missing).
	 *
	 * @return the length
	 */
	public int getLength() {
		// The default is 40 bits when /Length is absent.
		return getInt(DK_Length, 40);
	}

	public void setLength(int bits) {
		dict.put(DK_Length, COSInteger.create(bits));
	}

	public int getP() {
		// A missing /P means every permission (ALL).
		return getInt(DK_P, PermissionFlags.ALL);
	}

	public void setP(int p) {
		dict.put(DK_P, COSInteger.create(p));
	}

	public byte[] getO() {
		return getBytes(DK_O);
	}

	public void setO(byte[] bytes) {
		setBytes(DK_O, bytes);
	}

	public byte[] getU() {
		return getBytes(DK_U);
	}

	public void setU(byte[] bytes) {
		setBytes(DK_U, bytes);
	}

	public byte[] getOE() {
		return getBytes(DK_OE);
	}

	public void setOE(byte[] bytes) {
		setBytes(DK_OE, bytes);
	}

	public byte[] getUE() {
		return getBytes(DK_UE);
	}

	public void setUE(byte[] bytes) {
		setBytes(DK_UE, bytes);
	}

	public byte[] getPerms() {
		return getBytes(DK_Perms);
	}

	public void setPerms(byte[] bytes) {
		setBytes(DK_Perms, bytes);
	}

	public boolean isEncryptMetadata() {
		COSObject o = dict.get(DK_EncryptMetadata);
		// A missing or non-boolean entry counts as true. The setter therefore stores only false
		// and removes the key for true.
		return o.asBoolean() == null || o.asBoolean().booleanValue();
	}

	public void setEncryptMetadata(boolean value) {
		if (value) {
			dict.remove(DK_EncryptMetadata);
		} else {
			dict.put(DK_EncryptMetadata, COSBoolean.create(false));
		}
	}

	/**
	 * The crypt filter dictionary name, or null.
	 *
	 * @param name the filter name
	 * @return the dictionary
	 */
	public COSDictionary getCryptFilter(COSName name) {
		COSDictionary cf = dict.get(DK_CF).asDictionary();
		return cf == null ? null : cf.get(name).asDictionary();
	}

	/**
	 * The crypt filter method of filter name (/None for /Identity).
	 *
	 * @param name the filter name
	 * @return the method
	 */
	public COSName getCryptFilterMethod(COSName name) {
		// null and /Identity answer /None without a lookup. An unknown filter name or a missing
		// /CFM also answers /None.
		if (name == null || CN_Identity.equals(name)) {
			return CN_CFM_None;
		}
		COSDictionary filter = getCryptFilter(name);
		if (filter == null) {
			return CN_CFM_None;
		}
		COSName cfm = filter.get(DK_CFM).asName();
		return cfm == null ? CN_CFM_None : cfm;
	}

	public COSName getStmF() {
		COSName name = dict.get(DK_StmF).asName();
		// The default is /Identity, so with getCryptFilterMethod a missing /StmF or /StrF means no
		// encryption.
		return name == null ? CN_Identity : name;
	}

	public COSName getStrF() {
		COSName name = dict.get(DK_StrF).asName();
		return name == null ? CN_Identity : name;
	}

	/**
	 * Sets /CF with one standard crypt filter (StdCF) using method and makes
	 * it the stream and string filter.
	 *
	 * @param method the crypt filter method (V2, AESV2, AESV3)
	 * @param lengthBytes the key length in bytes
	 */
	public void setStandardCryptFilter(COSName method, int lengthBytes) {
		// Replaces any existing /CF entirely.
		COSDictionary filter = COSDictionary.create();
		filter.put(DK_CFM, method);
		filter.put(DK_AuthEvent, CN_DocOpen);
		// /Length here is in bytes, e.g. 16 for a 128-bit key, while the top-level /Length
		// (getLength) is in bits.
		filter.put(DK_Length, COSInteger.create(lengthBytes));
		COSDictionary cf = COSDictionary.create();
		cf.put(CN_StdCF, filter);
		dict.put(DK_CF, cf);
		dict.put(DK_StmF, CN_StdCF);
		dict.put(DK_StrF, CN_StdCF);
	}
}
