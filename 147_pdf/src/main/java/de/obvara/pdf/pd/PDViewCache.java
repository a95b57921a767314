package de.obvara.pdf.pd;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import de.obvara.pdf.cos.COSObject;

/**
 * Keeps the PD views of COS objects that are in use, so that a COS object yields the same PD
 * object again (callers compare fields, annotations and signatures by identity).
 */
final class PDViewCache {

	/**
	 * Values are weak too, because a view holds its COS object and a strong value would keep its
	 * own key alive.
	 */
	private final Map<COSObject, WeakReference<PDObject>> views = new WeakHashMap<COSObject, WeakReference<PDObject>>();

	/**
	 * The view of <code>object</code> if it is of class <code>cls</code> exactly, else null.
	 */
	synchronized PDObject get(COSObject object, Class<?> cls) {
		WeakReference<PDObject> ref = views.get(object);
		PDObject view = ref == null ? null : ref.get();
		// Only an exact class match counts; a view made for another class is not reused.
		return view != null && view.getClass() == cls ? view : null;
	}

	/**
	 * Remember <code>view</code> as the view of its COS object.
	 */
	synchronized void put(PDObject view) {
		if (view != null) {
			views.put(view.cosGetObject(), new WeakReference<PDObject>(view));
		}
	}

	/**
	 * The cached view of <code>object</code> for the class <code>meta</code> resolves, else the one
	 * <code>create</code> makes from the dereferenced object, remembered for next time.
	 */
	@SuppressWarnings("unchecked")
	<T extends PDObject, R extends T> R lookup(PDObject.MetaClass<T> meta, COSObject object,
			Function<COSObject, R> create) {
		// Dereferenced first, so a reference and its target share one view.
		COSObject base = object == null ? null : object.dereference();
		if (base == null || base.isNull()) {
			return null;
		}
		Class<? extends T> cls = meta.doResolveClass(base);
		// With no resolved class, the cache is skipped but create still runs.
		PDObject cached = cls == null ? null : get(base, cls);
		if (cached != null) {
			return (R) cached;
		}
		R result = create.apply(base);
		put(result);
		return result;
	}

	/**
	 * A meta class whose PD objects are kept in a view cache: the same COS object yields the same
	 * view as long as it is in use.
	 */
	abstract static class CachingMetaClass<T extends PDObject> extends PDObject.MetaClass<T> {

		private final PDViewCache views;

		CachingMetaClass(Class<T> instanceClass, PDViewCache views) {
			super(instanceClass);
			this.views = views;
		}

		@Override
		public <R extends T> R createFromCos(COSObject object) {
			return views.lookup(this, object, super::createFromCos);
		}

		@Override
		public <R extends T> R createNew() {
			// Cached at creation, so later lookups of its COS object return this view.
			R result = super.createNew();
			views.put(result);
			return result;
		}
	}
}
