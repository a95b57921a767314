package de.obvara.pdf.pd;

import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature field lock dictionary (/Lock of a signature field, /Type /SigFieldLock): the
 * fields locked when the field is signed (/Action All, Include or Exclude with /Fields).
 */
public class PDSignatureLock extends PDObject {

	public static final COSName CN_Type_SigFieldLock = COSName.constant("SigFieldLock"); //$NON-NLS-1$

	/**
	 * Keys and values are shared with PDTransformParams, so lock and transform parameters read
	 * /Action and /Fields alike.
	 */
	public static final COSName DK_Action = PDTransformParams.DK_Action;

	public static final COSName DK_Fields = PDTransformParams.DK_Fields;

	public static final COSName CN_All = PDTransformParams.CN_All;

	public static final COSName CN_Include = PDTransformParams.CN_Include;

	public static final COSName CN_Exclude = PDTransformParams.CN_Exclude;

	public static final MetaClass<PDSignatureLock> META = new MetaClass<>(PDSignatureLock.class);

	protected PDSignatureLock(COSObject object) {
		super(object);
	}

	/**
	 * The lock action (/Action), or null.
	 */
	public COSName cosGetAction() {
		return cosGetField(DK_Action).asName();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_SigFieldLock;
	}

	/**
	 * The locked (or, for Exclude, unlocked) field names (/Fields), or null.
	 */
	public COSArray cosGetFields() {
		return cosGetField(DK_Fields).asArray();
	}

	public void cosSetAction(COSName action) {
		cosSetField(DK_Action, action);
	}

	public void cosSetFields(COSArray fields) {
		cosSetField(DK_Fields, fields);
	}

	/**
	 * The fully qualified names of /Fields, or null if there is none.
	 */
	public List<String> getFields() {
		return PDTransformParams.toStringList(cosGetFields());
	}

	public boolean isActionAll() {
		// False when /Action is missing or not a name; then all three isAction methods return
		// false.
		return CN_All.equals(cosGetAction());
	}

	public boolean isActionExclude() {
		return CN_Exclude.equals(cosGetAction());
	}

	public boolean isActionInclude() {
		return CN_Include.equals(cosGetAction());
	}

	/**
	 * Set the field names; null removes /Fields.
	 */
	public void setFields(List<String> names) {
		cosSetFields(names == null ? null : PDTransformParams.toCOSArray(names));
	}
}
