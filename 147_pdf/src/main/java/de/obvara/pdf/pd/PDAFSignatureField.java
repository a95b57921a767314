package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature field (/FT /Sig): its value is the signature dictionary; it may name the fields
 * locked when it is signed (/Lock) and seed values for signing (/SV).
 */
public class PDAFSignatureField extends PDAcroFormField {

	/** The field lock dictionary. */
	public static final COSName DK_Lock = COSName.constant("Lock"); //$NON-NLS-1$

	/** The seed value dictionary. */
	public static final COSName DK_SV = COSName.constant("SV"); //$NON-NLS-1$

	public static final MetaClass<PDAFSignatureField> META = new MetaClass<>(PDAFSignatureField.class);

	protected PDAFSignatureField(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		cosSetField(DK_FT, CN_FT_Sig);
	}

	/**
	 * Remove the signature value; the field is unsigned afterwards.
	 */
	public void clearSignature() {
		// The value may sit on this node, on the logical root or on a widget of the root, so all
		// are cleared; otherwise an inherited /V would still read as signed.
		cosRemoveField(DK_V);
		PDAcroFormField root = getLogicalRoot();
		root.cosRemoveField(DK_V);
		// a signature set on a widget kid is held by that kid
		for (PDAnnotation widget : root.getAnnotations()) {
			widget.cosRemoveField(DK_V);
		}
	}

	/**
	 * The field lock (/Lock), or null.
	 */
	public PDSignatureLock getLock() {
		// /Lock is inherited from ancestors, but setLock writes only this field's own entry.
		return PDSignatureLock.META.createFromCos(cosGetInheritable(DK_Lock));
	}

	/**
	 * The signature (the value /V), or null if the field is not signed.
	 */
	public PDSignature getSignature() {
		COSObject value = cosGetValue();
		// A /V that is not a dictionary counts as unsigned, matching isSigned.
		if (value.asDictionary() == null) {
			return null;
		}
		return PDSignature.META.createFromCos(value);
	}

	@Override
	public boolean isSigned() {
		return cosGetValue().asDictionary() != null;
	}

	public void setLock(PDSignatureLock lock) {
		cosSetField(DK_Lock, lock == null ? null : lock.cosGetObject());
	}

	/**
	 * Set the signature value (/V); null removes it.
	 */
	public void setSignature(PDSignature signature) {
		cosSetField(DK_V, signature == null ? null : signature.cosGetObject());
	}
}
