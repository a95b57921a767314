package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A signature dictionary (the value of a signature field, /Type /Sig): the handler (/Filter,
 * /SubFilter), the signed byte ranges (/ByteRange), the signature container (/Contents), the
 * signing information and the MDP references.
 */
public class PDSignature extends PDObject {

	/**
	 * Chooses the class by /Type: document time stamps are signatures of their own kind.
	 */
	public static class MetaClass<T extends PDSignature> extends PDViewCache.CachingMetaClass<T> {

		/**
		 * Every MetaClass of this kind shares the single VIEWS cache.
		 */
		public MetaClass(Class<T> instanceClass) {
			super(instanceClass, VIEWS);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Class<? extends T> doResolveClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			// A /Type /DocTimeStamp dictionary becomes PDDocumentTimeStamp only when that class
			// fits the requested type; otherwise the requested class is used, even for time
			// stamps.
			if (PDDocumentTimeStamp.CN_Type_DocTimeStamp.equals(dict.get(DK_Type).asName())
					&& getInstanceClass().isAssignableFrom(PDDocumentTimeStamp.class)) {
				return (Class<? extends T>) PDDocumentTimeStamp.class;
			}
			// Any other dictionary, including one without /Type, gets the requested class.
			return getInstanceClass();
		}
	}

	public static final COSName CN_Type_Sig = COSName.constant("Sig"); //$NON-NLS-1$

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_SubFilter = COSName.constant("SubFilter"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_Cert = COSName.constant("Cert"); //$NON-NLS-1$

	public static final COSName DK_ByteRange = COSName.constant("ByteRange"); //$NON-NLS-1$

	public static final COSName DK_Reference = COSName.constant("Reference"); //$NON-NLS-1$

	public static final COSName DK_Changes = COSName.constant("Changes"); //$NON-NLS-1$

	public static final COSName DK_Name = COSName.constant("Name"); //$NON-NLS-1$

	public static final COSName DK_M = COSName.constant("M"); //$NON-NLS-1$

	public static final COSName DK_Location = COSName.constant("Location"); //$NON-NLS-1$

	public static final COSName DK_Reason = COSName.constant("Reason"); //$NON-NLS-1$

	public static final COSName DK_ContactInfo = COSName.constant("ContactInfo"); //$NON-NLS-1$

	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSName DK_Prop_Build = COSName.constant("Prop_Build"); //$NON-NLS-1$

	public static final COSName DK_Prop_AuthTime = COSName.constant("Prop_AuthTime"); //$NON-NLS-1$

	public static final COSName DK_Prop_AuthType = COSName.constant("Prop_AuthType"); //$NON-NLS-1$

	/** The signature objects in use. */
	static final PDViewCache VIEWS = new PDViewCache();

	public static final MetaClass<PDSignature> META = new MetaClass<>(PDSignature.class);

	protected PDSignature(COSObject object) {
		super(object);
	}

	/**
	 * The byte ranges covered by the signature (/ByteRange: pairs of offset and length), or
	 * null.
	 */
	public COSArray cosGetByteRange() {
		// Null when /ByteRange is missing or not an array. Example: [0 840 960 240] covers bytes 0
		// to 839 and 960 to 1199, leaving out the bytes between, where /Contents lies.
		return cosGetField(DK_ByteRange).asArray();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Sig;
	}

	/**
	 * The signature field this signature is the value of, or null.
	 */
	public PDAFSignatureField getAcroFormField() {
		// A signature not attached to a document has no field.
		PDDocument doc = getDoc();
		if (doc == null) {
			return null;
		}
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			return null;
		}
		// Every call scans all leaf fields; the first signature field whose value is this very COS
		// object wins.
		for (PDAcroFormField field : form.collectLeafFields()) {
			if (field instanceof PDAFSignatureField
					&& field.cosGetValue().dereference() == cosGetObject()) {
				return (PDAFSignatureField) field;
			}
		}
		return null;
	}

	/**
	 * The signature build properties (/Prop_Build), or null.
	 */
	public PDBuildProperties getBuildProperties() {
		return PDBuildProperties.META.createFromCos(cosGetField(DK_Prop_Build));
	}

	/**
	 * The certificates of /Cert (a single string or an array of strings); empty if none.
	 */
	public List<byte[]> getCert() {
		List<byte[]> result = new ArrayList<byte[]>();
		COSObject cert = cosGetField(DK_Cert);
		// /Cert may be one string or an array; array elements that are not strings are skipped.
		if (cert.asString() != null) {
			result.add(cert.asString().byteValue());
		} else if (cert.asArray() != null) {
			COSArray array = cert.asArray();
			for (int i = 0; i < array.size(); i++) {
				COSString element = array.get(i).asString();
				if (element != null) {
					result.add(element.byteValue());
				}
			}
		}
		return result;
	}

	/**
	 * The contact information of the signer (/ContactInfo), or null.
	 */
	public String getContactInfo() {
		return getFieldString(DK_ContactInfo, null);
	}

	/**
	 * The signature container (the bytes of /Contents), or null.
	 */
	public byte[] getContentBytes() {
		COSString contents = cosGetField(DK_Contents).asString();
		// The raw string bytes, not their hex text.
		return contents == null ? null : contents.byteValue();
	}

	/**
	 * The signing time claimed by the signer (/M), or null.
	 */
	public CDSDate getDate() {
		return CDSDate.createFromCOS(cosGetField(DK_M).asString());
	}

	@Override
	public String getFieldString(COSName key, String defaultValue) {
		return super.getFieldString(key, defaultValue);
	}

	/**
	 * The preferred signature handler (/Filter), or null.
	 */
	public COSName getFilter() {
		return cosGetField(DK_Filter).asName();
	}

	/**
	 * The location of signing (/Location), or null.
	 */
	public String getLocation() {
		return getFieldString(DK_Location, null);
	}

	/**
	 * The name of the signer (/Name), or null.
	 */
	public String getName() {
		return getFieldString(DK_Name, null);
	}

	/**
	 * The reason for signing (/Reason), or null.
	 */
	public String getReason() {
		return getFieldString(DK_Reason, null);
	}

	/**
	 * The signature references (/Reference) as a new modifiable list (empty if none).
	 */
	public List<PDSignatureReference> getSignatureReferences() {
		List<PDSignatureReference> result = new ArrayList<PDSignatureReference>();
		COSArray references = cosGetField(DK_Reference).asArray();
		if (references == null) {
			return result;
		}
		for (int i = 0; i < references.size(); i++) {
			PDSignatureReference reference = PDSignatureReference.META.createFromCos(references.get(i));
			if (reference != null) {
				result.add(reference);
			}
		}
		return result;
	}

	/**
	 * The encoding of the signature container (/SubFilter), or null.
	 */
	public COSName getSubFilter() {
		return cosGetField(DK_SubFilter).asName();
	}

	public void setBuildProperties(PDBuildProperties properties) {
		cosSetField(DK_Prop_Build, properties == null ? null : properties.cosGetObject());
	}

	/**
	 * Set /Cert to the given (DER encoded) certificate; null removes it.
	 */
	public void setCert(byte[] cert) {
		// Written as a hex string.
		cosSetField(DK_Cert, cert == null ? null : COSString.createHex(cert));
	}

	public void setContactInfo(String value) {
		setFieldString(DK_ContactInfo, value);
	}

	public void setDate(CDSDate date) {
		cosSetField(DK_M, date == null ? null : date.cosGetObject());
	}

	public void setFilter(COSName filter) {
		cosSetField(DK_Filter, filter);
	}

	public void setLocation(String value) {
		setFieldString(DK_Location, value);
	}

	public void setName(String value) {
		setFieldString(DK_Name, value);
	}

	public void setReason(String value) {
		setFieldString(DK_Reason, value);
	}

	/**
	 * Set the signature references (/Reference); null or empty removes them.
	 */
	public void setSignatureReferences(List<? extends PDSignatureReference> references) {
		// An empty list removes /Reference rather than writing an empty array.
		if (references == null || references.isEmpty()) {
			cosRemoveField(DK_Reference);
			return;
		}
		COSArray array = COSArray.create();
		for (PDSignatureReference reference : references) {
			// References are added as given; they are not made indirect here.
			array.add(reference.cosGetObject());
		}
		cosSetField(DK_Reference, array);
	}

	public void setSubFilter(COSName subFilter) {
		cosSetField(DK_SubFilter, subFilter);
	}
}
