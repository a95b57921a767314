package de.obvara.pdf.pd;

import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The interactive form of a document (/AcroForm of the catalog): the root of the field tree with
 * the document wide defaults for variable text.
 */
public class PDAcroForm extends PDAcroFormNode {

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName DK_NeedAppearances = COSName.constant("NeedAppearances"); //$NON-NLS-1$

	public static final COSName DK_SigFlags = COSName.constant("SigFlags"); //$NON-NLS-1$

	/** The calculation order. */
	public static final COSName DK_CO = COSName.constant("CO"); //$NON-NLS-1$

	public static final COSName DK_XFA = COSName.constant("XFA"); //$NON-NLS-1$

	/** SigFlags: the document contains at least one signature field. */
	public static final int SIGFLAG_SIGNATURES_EXIST = 1;

	/** SigFlags: the document must be saved incrementally. */
	public static final int SIGFLAG_APPEND_ONLY = 2;

	/** The forms in use. */
	static final PDViewCache VIEWS = new PDViewCache();

	public static final MetaClass<PDAcroForm> META = new MetaClass<PDAcroForm>(PDAcroForm.class) {
		/**
		 * The same form object is returned for the same form dictionary as long as it is in use.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public <R extends PDAcroForm> R createFromCos(COSObject object) {
			// Dereferencing first makes an indirect reference and its dictionary map to the same
			// cached form.
			COSObject base = object == null ? null : object.dereference();
			if (base == null || base.isNull()) {
				return null;
			}
			// Returning the cached object keeps one form view per dictionary while in use, so all
			// callers share its state.
			PDObject cached = VIEWS.get(base, PDAcroForm.class);
			if (cached != null) {
				return (R) cached;
			}
			R result = super.createFromCos(base);
			VIEWS.put(result);
			return result;
		}

		@Override
		public <R extends PDAcroForm> R createNew() {
			R result = super.createNew();
			// A new form is registered too, so a later createFromCos on its dictionary returns
			// this object.
			VIEWS.put(result);
			return result;
		}

		@Override
		protected COSObject doCreateCosObject() {
			COSObject result = super.doCreateCosObject();
			// /Fields starts empty, so cosGetChildren finds an array without creating one.
			result.asDictionary().put(DK_Fields, COSArray.create());
			// a new form has (empty) default resources for the fonts of its fields
			result.asDictionary().put(DK_DR, COSDictionary.create());
			return result;
		}
	};

	protected PDAcroForm(COSObject object) {
		super(object);
	}

	@Override
	protected void basicSetParentOf(PDAcroFormField field) {
		// Top level fields are listed in /Fields and carry no /Parent, so any old parent link is
		// dropped.
		field.cosRemoveField(PDAcroFormField.DK_Parent);
	}

	@Override
	protected COSArray cosGetChildren(boolean create) {
		COSArray fields = cosGetField(DK_Fields).asArray();
		// A missing or non-array /Fields reads as null unless create is set, which replaces it
		// with an empty array.
		if (fields == null && create) {
			fields = COSArray.create();
			cosSetField(DK_Fields, fields);
		}
		return fields;
	}

	@Override
	public PDAcroForm getAcroForm() {
		return this;
	}

	/**
	 * The top level fields (/Fields).
	 */
	public List<PDAcroFormField> getFields() {
		return getGenericChildren();
	}

	/**
	 * <code>true</code> if viewers shall construct appearances for all widgets.
	 */
	public boolean getNeedAppearances() {
		return getFieldBoolean(DK_NeedAppearances, false);
	}

	/**
	 * The signature flags (/SigFlags).
	 */
	public int getSigFlags() {
		return getFieldInt(DK_SigFlags, 0);
	}

	/**
	 * <code>true</code> if the form holds a signed signature field.
	 */
	public boolean isSigned() {
		for (PDAcroFormField field : collectLeafFields()) {
			if (field instanceof PDAFSignatureField && ((PDAFSignatureField) field).isSigned()) {
				return true;
			}
		}
		return false;
	}

	public void setSigFlags(int flags) {
		// Bits combine, e.g. 3 for signatures exist plus append only.
		cosSetField(DK_SigFlags, COSInteger.create(flags));
	}
}
