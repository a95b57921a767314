package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature reference dictionary (/Type /SigRef, an entry of /Reference of a signature): names
 * the transform method (DocMDP, FieldMDP, UR3) and its parameters.
 */
public class PDSignatureReference extends PDObject {

	public static final COSName CN_Type_SigRef = COSName.constant("SigRef"); //$NON-NLS-1$

	public static final COSName DK_TransformMethod = COSName.constant("TransformMethod"); //$NON-NLS-1$

	public static final COSName DK_TransformParams = COSName.constant("TransformParams"); //$NON-NLS-1$

	public static final COSName DK_Data = COSName.constant("Data"); //$NON-NLS-1$

	public static final MetaClass<PDSignatureReference> META = new MetaClass<>(PDSignatureReference.class);

	protected PDSignatureReference(COSObject object) {
		super(object);
	}

	/**
	 * Returns false, so this dictionary is kept direct, inside the /Reference array of its
	 * signature, and is not written as an indirect object.
	 */
	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_SigRef;
	}

	/**
	 * Set the object the transform applies to (/Data); it is referenced indirectly.
	 */
	public void cosSetData(COSObject data) {
		cosSetField(DK_Data, data);
	}

	/**
	 * The transform method (/TransformMethod), or null.
	 */
	public PDTransformMethod getTransformMethod() {
		// Yields null when /TransformMethod is missing or not a name. /DocMDP gives the shared
		// DocMDP singleton, and any other name gives a shared generic instance.
		return PDTransformMethod.META.createFromCos(cosGetField(DK_TransformMethod));
	}

	/**
	 * The transform parameters (/TransformParams), or null.
	 */
	public PDTransformParams getTransformParams() {
		return PDTransformParams.META.createFromCos(cosGetField(DK_TransformParams));
	}

	public void setTransformMethod(PDTransformMethod method) {
		cosSetField(DK_TransformMethod, method == null ? null : method.cosGetObject());
	}

	public void setTransformParams(PDTransformParams params) {
		cosSetField(DK_TransformParams, params == null ? null : params.cosGetObject());
	}
}
