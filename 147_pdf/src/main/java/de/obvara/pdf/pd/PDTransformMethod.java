package de.obvara.pdf.pd;

import java.util.HashMap;
import java.util.Map;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A transform method of a signature reference (the name /DocMDP, /FieldMDP or /UR3). There is one
 * instance per method name.
 */
public class PDTransformMethod extends PDObject {

	/**
	 * Maps a method name to its single instance.
	 */
	public static class MetaClass<T extends PDTransformMethod> extends PDObject.MetaClass<T> {

		public MetaClass(Class<T> instanceClass) {
			super(instanceClass);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <R extends T> R createFromCos(COSObject object) {
			if (object == null) {
				return null;
			}
			// Dereferenced so that an indirect reference to the name resolves too; anything but a
			// name yields null.
			COSName name = object.dereference().asName();
			if (name == null) {
				return null;
			}
			PDTransformMethod result = lookup(name);
			// The shared instance is returned only when it fits this meta class, so a subclass
			// meta class gives null for other names.
			return getInstanceClass().isInstance(result) ? (R) result : null;
		}
	}

	/** The document modification detection and prevention method. */
	public static final COSName DK_DocMDP = COSName.constant("DocMDP"); //$NON-NLS-1$

	/** The field modification detection and prevention method. */
	public static final COSName DK_FieldMDP = COSName.constant("FieldMDP"); //$NON-NLS-1$

	/** The usage rights method. */
	public static final COSName DK_UR3 = COSName.constant("UR3"); //$NON-NLS-1$

	private static final Map<COSName, PDTransformMethod> METHODS = new HashMap<COSName, PDTransformMethod>();

	public static final MetaClass<PDTransformMethod> META = new MetaClass<>(PDTransformMethod.class);

	/**
	 * The single instance for the method <code>name</code>.
	 */
	protected static PDTransformMethod lookup(COSName name) {
		// Checked before the map, so /DocMDP always yields the PDTransformMethodDocMDP singleton
		// and never a plain instance.
		if (DK_DocMDP.equals(name)) {
			return PDTransformMethodDocMDP.SINGLETON;
		}
		// The lock keeps one instance per name across threads. Entries are never removed.
		synchronized (METHODS) {
			PDTransformMethod result = METHODS.get(name);
			if (result == null) {
				result = new PDTransformMethod(COSName.constant(name.stringValue()));
				METHODS.put(name, result);
			}
			return result;
		}
	}

	protected PDTransformMethod(COSObject object) {
		super(object);
	}

	/**
	 * The method name.
	 */
	public COSName getName() {
		return cosGetObject().asName();
	}

	@Override
	public String toString() {
		return String.valueOf(getName());
	}
}
