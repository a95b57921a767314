package de.obvara.pdf.cos;

/**
 * The base of the simple COS objects (name, number, string, boolean, null).
 */
public abstract class COSPrimitiveObject extends COSObject {

	protected COSPrimitiveObject() {
	}

	/**
	 * Shared constants belong to no container.
	 */
	@Override
	protected void addContainer(COSObject newContainer) {
		// Shared constants sit in many containers, so they record none and their getDoc is null.
		if (!isConstant()) {
			super.addContainer(newContainer);
		}
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}

	@Override
	public COSObject copyDeep(
			java.util.Map copied) {
		// A constant is shared, so a deep copy returns it as is.
		if (isConstant()) {
			return this;
		}
		return super.copyDeep(copied);
	}
}
