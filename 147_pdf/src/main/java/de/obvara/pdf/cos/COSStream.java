package de.obvara.pdf.cos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.filter.Filter;

/**
 * A PDF stream: a dictionary with encoded bytes. The decoded bytes are made
 * by the filters named in /Filter.
 */
public class COSStream extends COSCompositeObject {

	public static final COSName DK_DecodeParms = COSName
			.constant("DecodeParms"); //$NON-NLS-1$

	public static final COSName DK_DL = COSName.constant("DL"); //$NON-NLS-1$

	public static final COSName DK_DP = COSName.constant("DP"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_FDecodeParms = COSName
			.constant("FDecodeParms"); //$NON-NLS-1$

	public static final COSName DK_FFilter = COSName.constant("FFilter"); //$NON-NLS-1$

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_Length = COSName.constant("Length"); //$NON-NLS-1$

	public static final COSName DK_Type = COSName.constant("Type"); //$NON-NLS-1$

	public static COSStream create() {
		return new COSStream(COSDictionary.create());
	}

	/**
	 * A stream with dict as its dictionary (a new one when null).
	 */
	public static COSStream create(COSDictionary dict) {
		return new COSStream(dict == null ? COSDictionary.create() : dict);
	}

	private COSDictionary dict;

	/**
	 * Empty rather than null, so a new stream has length 0 without running filters.
	 */
	private byte[] encodedBytes = new byte[0];

	/**
	 * Null until decoded on demand. dictChanged and basicSetEncodedBytes keep at least one of the
	 * two arrays set.
	 */
	private byte[] decodedBytes;

	protected COSStream(COSDictionary dict) {
		this.dict = dict;
		// Registering the stream as container lets dictionary changes mark the indirect object
		// dirty and find the document.
		dict.addContainer(this);
	}

	/**
	 * Add filter as the outermost encoding; the data is encoded again.
	 */
	public void addFilter(COSName filter) {
		// Decoded with the old filters before the dictionary changes, since the old encoding can't
		// be decoded afterwards.
		byte[] decoded = getDecodedBytes();
		willChange(SLOT_VALUE);
		COSObject current = dict.get(DK_Filter);
		COSArray filters = COSArray.create();
		// The new filter goes first because the list is in decoding order: adding /A to
		// /FlateDecode gives [/A /FlateDecode].
		filters.add(filter);
		COSObject currentParms = dict.get(DK_DecodeParms);
		COSArray parms = null;
		if (current instanceof COSName) {
			filters.add(current);
		} else if (current instanceof COSArray) {
			filters.addAll((COSArray) current);
		}
		if (!currentParms.isNull()) {
			parms = COSArray.create();
			// A null entry for the new filter keeps each old parameter aligned with its filter.
			// With no old parameters, none are written.
			parms.add(COSNull.create());
			if (currentParms instanceof COSArray) {
				parms.addAll((COSArray) currentParms);
			} else {
				parms.add(currentParms);
			}
		}
		// A single filter is stored as a name, not a one-element array.
		if (filters.size() == 1) {
			dict.put(DK_Filter, filter);
		} else {
			dict.put(DK_Filter, filters);
		}
		if (parms != null) {
			dict.put(DK_DecodeParms, parms);
		}
		setDecodedBytes(decoded);
	}

	@Override
	public COSStream asStream() {
		return this;
	}

	@Override
	public Iterator<COSDocumentElement> basicIterator() {
		return dict.basicIterator();
	}

	@Override
	protected COSObject copyBasic() {
		// Copies share the byte arrays; the code here replaces them rather than writing into them.
		COSStream result = new COSStream((COSDictionary) dict.copyBasic());
		result.encodedBytes = encodedBytes;
		result.decodedBytes = decodedBytes;
		return result;
	}

	@Override
	protected COSObject copyEmpty() {
		COSStream result = new COSStream(COSDictionary.create());
		result.encodedBytes = encodedBytes;
		result.decodedBytes = decodedBytes;
		return result;
	}

	@Override
	protected void basicCopyDeepFrom(COSCompositeObject other,
			Map copied) {
		dict.basicCopyDeepFrom(((COSStream) other).dict, copied);
	}

	@Override
	public COSStream copyDeep() {
		return (COSStream) super.copyDeep();
	}

	@Override
	public COSStream copyOptional() {
		return (COSStream) super.copyOptional();
	}

	@Override
	public COSStream copyShallow() {
		return (COSStream) super.copyShallow();
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality, matched by the identity hash code.
		return obj == this;
	}

	/**
	 * The value of key in the stream dictionary.
	 */
	public COSObject get(COSName key) {
		return dict.get(key);
	}

	/**
	 * The decoded data (the filters applied in reverse).
	 */
	public byte[] getDecodedBytes() {
		if (decodedBytes == null) {
			try {
				// External data uses /FFilter and /FDecodeParms; the embedded bytes are not read.
				if (isExternal()) {
					decodedBytes = Filter.decode(readExternal(),
							getFilters(DK_FFilter), getDecodeParms(
									DK_FFilter, DK_FDecodeParms));
				} else {
					decodedBytes = Filter.decode(getEncodedBytes(),
							getFilters(), getDecodeParms());
				}
			} catch (IOException e) {
				// Wrapped unchecked so the getters need no throws clause.
				throw new COSRuntimeException(e.getMessage(), e);
			}
		}
		return decodedBytes;
	}

	/**
	 * True when the data is in an external file (/F).
	 */
	public boolean isExternal() {
		return !dict.get(DK_F).isNull();
	}

	/**
	 * The bytes of the external file named by /F (relative names are taken
	 * relative to the document; other names yield no data).
	 */
	protected byte[] readExternal() throws IOException {
		COSObject spec = dict.get(DK_F);
		String name = null;
		if (spec.asDictionary() != null) {
			// /UF is preferred over /F in a file specification dictionary.
			COSObject uf = spec.asDictionary().get(COSName.constant("UF")); //$NON-NLS-1$
			if (uf.isNull()) {
				uf = spec.asDictionary().get(DK_F);
			}
			name = uf.stringValue();
		} else {
			name = spec.stringValue();
		}
		if (name == null) {
			return new byte[0];
		}
		java.io.File file = new java.io.File(name);
		java.nio.file.Path path = file.toPath();
		// Absolute or rooted names, and names leaving the document folder, give no data. For
		// example, "a/../../x" normalizes to "../x" and is refused.
		if (path.isAbsolute() || path.getRoot() != null
				|| path.normalize().startsWith("..")) { //$NON-NLS-1$
			return new byte[0];
		}
		COSDocument doc = getDoc();
		// Resolved against the folder of the document first; otherwise the file is read relative
		// to the working directory.
		if (!file.isAbsolute() && doc != null && doc.getLocator() != null
				&& doc.getLocator().getParent() != null) {
			de.obvara.tools.locator.ILocator child = doc.getLocator()
					.getParent().getChild(name);
			if (child != null && child.exists()) {
				return de.obvara.tools.locator.LocatorTools.getBytes(child);
			}
		}
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	/**
	 * The stream dictionary changed: a change of the coding makes the stored
	 * data be encoded anew from the decoded data.
	 */
	protected void dictChanged(Object key) {
		// A null key means the whole dictionary changed. Encoded bytes are dropped only when
		// decoded bytes exist to rebuild them from.
		if (key == null || DK_Filter.equals(key)
				|| DK_DecodeParms.equals(key) || DK_DP.equals(key)
				|| DK_F.equals(key) || DK_FFilter.equals(key)
				|| DK_FDecodeParms.equals(key)) {
			if (decodedBytes != null) {
				encodedBytes = null;
			}
		}
	}

	/**
	 * The decoded data as stream.
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(getDecodedBytes());
	}

	/**
	 * The stream dictionary.
	 */
	public COSDictionary getDict() {
		return dict;
	}

	/**
	 * The encoded data as stored in the file (after decryption).
	 */
	public byte[] getEncodedBytes() {
		if (encodedBytes == null) {
			try {
				// An external stream embeds no data.
				encodedBytes = isExternal() ? new byte[0] : Filter.encode(
						decodedBytes, getFilters(), getDecodeParms());
			} catch (IOException e) {
				throw new COSRuntimeException(e.getMessage(), e);
			}
		}
		return encodedBytes;
	}

	/**
	 * The parameters per filter (null entries where none).
	 */
	public List<COSDictionary> getDecodeParms() {
		return getDecodeParms(DK_Filter, DK_DecodeParms);
	}

	protected List<COSDictionary> getDecodeParms(COSName filterKey,
			COSName parmsKey) {
		List<COSName> filters = getFilters(filterKey);
		List<COSDictionary> result = new ArrayList<COSDictionary>();
		COSObject parms = dict.get(parmsKey);
		// The abbreviation /DP is a fallback for /DecodeParms only, not for /FDecodeParms.
		if (parms.isNull() && parmsKey == DK_DecodeParms) {
			parms = dict.get(DK_DP);
		}
		for (int i = 0; i < filters.size(); i++) {
			// An array gives parameters per index; a single object belongs to the first filter
			// only. Non-dictionary entries become null.
			COSObject p = parms instanceof COSArray ? ((COSArray) parms)
					.get(i) : (i == 0 ? parms : COSNull.NULL);
			result.add(p.asDictionary());
		}
		return result;
	}

	/**
	 * The names of the filters in the order of decoding.
	 */
	public List<COSName> getFilters() {
		return getFilters(DK_Filter);
	}

	protected List<COSName> getFilters(COSName filterKey) {
		List<COSName> result = new ArrayList<COSName>();
		COSObject filter = dict.get(filterKey);
		if (filter instanceof COSName) {
			result.add((COSName) filter);
		} else if (filter instanceof COSArray) {
			for (COSObject o : ((COSArray) filter).toList()) {
				if (o instanceof COSName) {
					result.add((COSName) o);
				}
			}
		}
		return result;
	}

	/**
	 * The length of the encoded data.
	 */
	public int getLength() {
		// This may run the filters when the encoded bytes are not yet made.
		return getEncodedBytes().length;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * True when filter is one of the filters of this stream.
	 */
	public boolean hasFilter(COSName filter) {
		return getFilters().contains(filter);
	}

	/**
	 * Set a value in the stream dictionary.
	 */
	public COSObject put(COSName key, COSObject value) {
		return dict.put(key, value);
	}

	/**
	 * Remove a value from the stream dictionary.
	 */
	public COSObject remove(COSName key) {
		return dict.remove(key);
	}

	/**
	 * Remove all filters; the data is stored decoded.
	 */
	public void removeFilters() {
		// Decode before the filters go, or the data could no longer be decoded.
		byte[] decoded = getDecodedBytes();
		dict.remove(DK_Filter);
		dict.remove(DK_DecodeParms);
		dict.remove(DK_DP);
		setDecodedBytes(decoded);
	}

	/**
	 * Set the decoded data; it is encoded with the filters of this stream.
	 */
	public void setDecodedBytes(byte[] bytes) {
		willChange(SLOT_VALUE);
		try {
			// Encoded before decodedBytes is assigned, so a failing filter leaves the old data in
			// place.
			encodedBytes = Filter.encode(bytes, getFilters(), getDecodeParms());
		} catch (IOException e) {
			throw new COSRuntimeException(e.getMessage(), e);
		}
		decodedBytes = bytes;
		// /Length follows the encoded size, e.g. 120 encoded bytes give /Length 120.
		dict.basicPutSilent(DK_Length, COSInteger.create(encodedBytes.length));
		triggerChanged(SLOT_VALUE, null, this);
	}

	/**
	 * Set the encoded data as it is (it must fit the filters).
	 */
	public void setEncodedBytes(byte[] bytes) {
		willChange(SLOT_VALUE);
		basicSetEncodedBytes(bytes);
		dict.basicPutSilent(DK_Length, COSInteger.create(encodedBytes.length));
		triggerChanged(SLOT_VALUE, null, this);
	}

	/**
	 * Set the encoded data without notification.
	 */
	public void basicSetEncodedBytes(byte[] bytes) {
		// Null is stored as empty. The decoded copy is dropped so it is made anew from these
		// bytes.
		encodedBytes = bytes == null ? new byte[0] : bytes;
		decodedBytes = null;
	}

	@Override
	public int size() {
		return dict.size();
	}

	@Override
	public Object toJava() {
		return getDecodedBytes();
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		COSStream saved = (COSStream) state;
		// The dictionary is restored too, so the filters match the restored bytes.
		dict.basicRestoreState(saved.dict);
		encodedBytes = saved.encodedBytes;
		decodedBytes = saved.decodedBytes;
	}

	@Override
	public String toString() {
		return dict.toString() + " stream[" + getLength() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
