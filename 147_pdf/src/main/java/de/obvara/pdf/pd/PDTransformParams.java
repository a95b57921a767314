package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * The parameters of a transform method (/Type /TransformParams): the DocMDP permission level (/P)
 * or the FieldMDP field selection (/Action, /Fields).
 */
public class PDTransformParams extends PDObject {

	public static final COSName CN_Type_TransformParams = COSName.constant("TransformParams"); //$NON-NLS-1$

	/** The DocMDP permissions. */
	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	/** The version of the transform parameters. */
	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSName DK_Action = COSName.constant("Action"); //$NON-NLS-1$

	public static final COSName DK_Fields = COSName.constant("Fields"); //$NON-NLS-1$

	public static final COSName CN_V_1_2 = COSName.constant("1.2"); //$NON-NLS-1$

	public static final COSName CN_All = COSName.constant("All"); //$NON-NLS-1$

	public static final COSName CN_Include = COSName.constant("Include"); //$NON-NLS-1$

	public static final COSName CN_Exclude = COSName.constant("Exclude"); //$NON-NLS-1$

	/** The permission level when /P is missing. */
	public static final int DEFAULT_PERMISSIONS = 2;

	public static final MetaClass<PDTransformParams> META = new MetaClass<>(PDTransformParams.class);

	/**
	 * The strings of <code>array</code>, or null if there is no array.
	 */
	protected static List<String> toStringList(COSArray array) {
		if (array == null) {
			return null;
		}
		List<String> result = new ArrayList<String>(array.size());
		for (int i = 0; i < array.size(); i++) {
			COSObject element = array.get(i);
			// Elements that are not strings are skipped, so the list can be shorter than the
			// array.
			if (element.asString() != null) {
				result.add(element.stringValue());
			}
		}
		return result;
	}

	/**
	 * A COS array of the given strings.
	 */
	protected static COSArray toCOSArray(List<String> names) {
		// names must not be null; setFields turns null into removing /Fields before it calls this.
		COSArray array = COSArray.create();
		for (String name : names) {
			array.add(COSString.create(name));
		}
		return array;
	}

	protected PDTransformParams(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Only /V is preset. /P, /Action and /Fields stay absent, so getPermissions reads 2 until
		// setPermissions is called.
		cosSetField(DK_V, CN_V_1_2);
	}

	/**
	 * Returns false, so the dictionary is kept direct, inside the signature reference that holds
	 * it.
	 */
	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	/**
	 * The FieldMDP action (/Action), or null.
	 */
	public COSName cosGetAction() {
		return cosGetField(DK_Action).asName();
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_TransformParams;
	}

	/**
	 * The FieldMDP field names (/Fields), or null.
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
	 * The fully qualified names of the FieldMDP fields, or null if there is no /Fields.
	 */
	public List<String> getFields() {
		// Null means there is no /Fields array; an empty list means the array held no strings.
		return toStringList(cosGetFields());
	}

	/**
	 * The DocMDP permission level (/P, default 2).
	 */
	public MDPPermission getPermissions() {
		return MDPPermission.of(getFieldInt(DK_P, DEFAULT_PERMISSIONS));
	}

	/**
	 * With no /Action, all three action tests return false.
	 */
	public boolean isActionAll() {
		return CN_All.equals(cosGetAction());
	}

	public boolean isActionExclude() {
		return CN_Exclude.equals(cosGetAction());
	}

	public boolean isActionInclude() {
		return CN_Include.equals(cosGetAction());
	}

	/**
	 * Set the FieldMDP field names; null removes /Fields.
	 */
	public void setFields(List<String> names) {
		// An empty list writes an empty /Fields array; only null removes the entry.
		cosSetFields(names == null ? null : toCOSArray(names));
	}

	/**
	 * Set the DocMDP permission level (/P: 1, 2 or 3).
	 */
	public void setPermissions(int permissions) {
		cosSetField(DK_P, COSInteger.create(permissions));
	}
}
