package de.obvara.pdf.pd;

import java.lang.reflect.Constructor;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Base of all PD (document level) objects: a typed view over a COS object
 * (dictionary, stream or array). Instances are made through the static
 * {@code META} object of each class.
 */
public abstract class PDObject extends COSBasedObject implements IAttributeSupport {

	/**
	 * Creates PD objects of one class, either over new COS objects or over
	 * existing ones. Subclasses may choose a more special class for a given COS
	 * object.
	 *
	 * @param <T> the PD class made
	 */
	public static class MetaClass<T extends PDObject> {

		private final Class<T> instanceClass;

		public MetaClass(Class<T> instanceClass) {
			this.instanceClass = instanceClass;
		}

		public Class<T> getInstanceClass() {
			return instanceClass;
		}

		/**
		 * A new PD object over a new COS object.
		 *
		 * @return the new object
		 */
		@SuppressWarnings("unchecked")
		public <R extends T> R createNew() {
			// Wrap first, then make indirect, then initialize. Subclass initializers such as
			// PDPage's then work on the already indirect object.
			T result = basicCreate(instanceClass, doCreateCosObject());
			if (result.cosIsIndirect()) {
				result.cosGetObject().beIndirect();
			}
			result.initializeFromScratch();
			return (R) result;
		}

		/**
		 * The PD object over an existing COS object, or null when object is
		 * null, COS null or does not fit.
		 *
		 * @param object the COS object
		 * @return the PD view
		 */
		@SuppressWarnings("unchecked")
		public <R extends T> R createFromCos(COSObject object) {
			if (object == null) {
				return null;
			}
			// References are resolved first, so the view always wraps the direct object. Two views
			// of one indirect object then share equals, hashCode and attributes.
			COSObject base = object.dereference();
			// A dangling reference and an explicit COS null both give null rather than a view.
			if (base == null || base.isNull()) {
				return null;
			}
			// Subclasses pick a more special class here, or return null to reject the object.
			Class<? extends T> cls = doResolveClass(base);
			if (cls == null) {
				return null;
			}
			T result = basicCreate(cls, base);
			// Only initializeFromCos runs here, so an existing /Type and /Subtype are never
			// overwritten.
			result.initializeFromCos();
			return (R) result;
		}

		/**
		 * The class to use for this COS object; null if it does not fit.
		 *
		 * @param object the dereferenced COS object
		 * @return the class
		 */
		protected Class<? extends T> doResolveClass(COSObject object) {
			return instanceClass;
		}

		/**
		 * The COS object to hold a new instance.
		 *
		 * @return a new COS object (a dictionary by default)
		 */
		protected COSObject doCreateCosObject() {
			return COSDictionary.create();
		}

		protected <S extends T> S basicCreate(Class<S> cls, COSObject object) {
			try {
				// PD constructors are protected, hence getDeclaredConstructor and setAccessible.
				// Every PD class needs a (COSObject) constructor, or creation ends in
				// IllegalStateException.
				Constructor<S> c = cls.getDeclaredConstructor(COSObject.class);
				c.setAccessible(true);
				return c.newInstance(object);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("can't create " + cls.getName(), e); //$NON-NLS-1$
			}
		}
	}

	public static final COSName DK_Type = COSName.constant("Type"); //$NON-NLS-1$

	public static final COSName DK_Subtype = COSName.constant("Subtype"); //$NON-NLS-1$

	private final COSObject object;

	protected PDObject(COSObject object) {
		this.object = object;
	}

	/** Called once after the object is made over a new COS object. */
	protected void initializeFromScratch() {
		COSName type = cosGetExpectedType();
		// Only dictionary-based objects get /Type and /Subtype; for arrays cosGetDict is null and
		// nothing is written.
		if (type != null && cosGetDict() != null) {
			cosGetDict().put(DK_Type, type);
		}
		COSName subtype = cosGetExpectedSubtype();
		if (subtype != null && cosGetDict() != null) {
			cosGetDict().put(DK_Subtype, subtype);
		}
	}

	/**
	 * true when a new object of this class is made an indirect object (the
	 * default); small objects that are usually embedded answer false.
	 *
	 * @return whether new objects are indirect
	 */
	protected boolean cosIsIndirect() {
		return true;
	}

	/** Called once after the object is made over an existing COS object. */
	protected void initializeFromCos() {
	}

	/**
	 * The /Type a new object of this class gets, or null.
	 *
	 * @return the type name
	 */
	protected COSName cosGetExpectedType() {
		return null;
	}

	/**
	 * The /Subtype a new object of this class gets, or null.
	 *
	 * @return the subtype name
	 */
	protected COSName cosGetExpectedSubtype() {
		return null;
	}

	/**
	 * The COS object this is a view of.
	 *
	 * @return the COS object
	 */
	public COSObject cosGetObject() {
		return object;
	}

	/**
	 * The PD document this object belongs to, or null.
	 *
	 * @return the document
	 */
	public PDDocument getDoc() {
		COSDocument doc = cosGetDoc();
		return doc == null ? null : PDDocument.createFromCos(doc);
	}

	/**
	 * true when the dictionary has a non null value for key.
	 *
	 * @param key the key
	 * @return whether the field is there
	 */
	public boolean cosHasField(COSName key) {
		// Relies on cosGetField returning COS null, never Java null, for a missing key.
		return !cosGetField(key).isNull();
	}

	/**
	 * Sets an inheritable field: the value is set here (the kids inherit it
	 * unless they have their own).
	 *
	 * @param key the key
	 * @param value the value
	 * @return the value
	 */
	public COSObject cosSetFieldInheritable(COSName key, COSObject value) {
		// Writes on this node only. Inheritance happens only on reading, through
		// cosGetFieldInheritable.
		return cosSetField(key, value);
	}

	/**
	 * The value of an inheritable field: here or at the nearest /Parent that
	 * has it.
	 *
	 * @param key the key
	 * @return the value (COS null if none)
	 */
	public COSObject cosGetFieldInheritable(COSName key) {
		COSDictionary dict = cosGetDict();
		// An object that is not a dictionary has no fields, so it reads as COS null.
		return dict == null ? de.obvara.pdf.cos.COSNull.NULL : dict.getInheritable(key);
	}

	/**
	 * The /Type of this object.
	 *
	 * @return the name or null
	 */
	public COSName cosGetType() {
		return cosGetField(DK_Type).asName();
	}

	/**
	 * The /Subtype of this object.
	 *
	 * @return the name or null
	 */
	public COSName cosGetSubtype() {
		return cosGetField(DK_Subtype).asName();
	}

	protected String getFieldString(COSName key, String defaultValue) {
		COSObject value = cosGetField(key);
		// Names are accepted as well as strings, so an entry written as a name still reads as
		// text.
		if (value instanceof COSString || value instanceof COSName) {
			return value.stringValue();
		}
		return defaultValue;
	}

	protected void setFieldString(COSName key, String value) {
		if (value == null) {
			// null removes the key rather than storing a COS null.
			cosRemoveField(key);
		} else {
			cosSetField(key, COSString.create(value));
		}
	}

	protected int getFieldInt(COSName key, int defaultValue) {
		COSObject value = cosGetField(key);
		// A value of the wrong type falls back to the default, the same as a missing one.
		if (value instanceof de.obvara.pdf.cos.COSNumber) {
			return ((de.obvara.pdf.cos.COSNumber) value).intValue();
		}
		return defaultValue;
	}

	protected float getFieldFloat(COSName key, float defaultValue) {
		COSObject value = cosGetField(key);
		if (value instanceof de.obvara.pdf.cos.COSNumber) {
			return ((de.obvara.pdf.cos.COSNumber) value).floatValue();
		}
		return defaultValue;
	}

	protected boolean getFieldBoolean(COSName key, boolean defaultValue) {
		COSObject value = cosGetField(key);
		if (value instanceof de.obvara.pdf.cos.COSBoolean) {
			return ((de.obvara.pdf.cos.COSBoolean) value).booleanValue();
		}
		return defaultValue;
	}

	/* ---------------- attributes (kept by COS object, views are made on demand) ---------------- */

	private static final java.util.Map<COSObject, de.obvara.tools.attribute.AttributeMap> ATTRIBUTES = new java.util.WeakHashMap<COSObject, de.obvara.tools.attribute.AttributeMap>();

	/**
	 * Attributes are keyed by the COS object, not the view, because a new view is made on every
	 * createFromCos. The weak map drops them once the COS object is unreachable. All access holds
	 * the map's lock because WeakHashMap is not synchronized.
	 */
	protected de.obvara.tools.attribute.AttributeMap getAttributeMap(boolean create) {
		synchronized (ATTRIBUTES) {
			de.obvara.tools.attribute.AttributeMap map = ATTRIBUTES.get(object);
			if (map == null && create) {
				map = new de.obvara.tools.attribute.AttributeMap();
				ATTRIBUTES.put(object, map);
			}
			return map;
		}
	}

	public Object getAttribute(Object key) {
		// Reading never creates a map; only setAttribute does.
		de.obvara.tools.attribute.AttributeMap map = getAttributeMap(false);
		return map == null ? null : map.getAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return getAttributeMap(true).setAttribute(key, value);
	}

	public Object removeAttribute(Object key) {
		de.obvara.tools.attribute.AttributeMap map = getAttributeMap(false);
		return map == null ? null : map.removeAttribute(key);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class must match, so views of different classes over the same COS object are
		// unequal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// COS objects are compared by identity, matching the identityHashCode below.
		return ((PDObject) obj).object == object;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(object);
	}
}
