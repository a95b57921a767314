package de.obvara.asn1.model;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.IPrettyPrinterPrimitive;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The "main" class we use to hold a decoded ASN1 structure.
 * 
 */
public abstract class ASN1Based implements ASN1Encodable, IPrettyPrintable,
		IPrettyPrinterPrimitive {

	public static class Factory<T extends ASN1Based> {

		/**
		 * Works only when the factory is a nested class of the type it builds, like Foo.Factory.
		 */
		private Class<T> instanceClass = (Class<T>) getClass()
				.getDeclaringClass();

		protected Factory() {
		}

		protected T basicCreate(ASN1Encodable encodable)
				throws ObjectCreationException {
			// The instance class needs a usable no-argument constructor.
			T object = ObjectTools.createObject(getInstanceClass(),
					getInstanceClass());
			ASN1ValueHolder connector = basicCreateValueHolder(encodable);
			// The factory's mode is copied onto every holder it creates. The default is explicit.
			connector.setExplicit(isExplicit());
			object.setValueHolder(connector);
			return object;
		}

		protected T basicCreateNew() throws ObjectCreationException {
			T object = ObjectTools.createObject(getInstanceClass(),
					getInstanceClass());
			ASN1ValueHolder connector = basicCreateValueHolder();
			connector.setExplicit(isExplicit());
			object.setValueHolder(connector);
			return object;
		}

		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder();
		}

		protected ASN1ValueHolder basicCreateValueHolder(
				ASN1Encodable encodable) {
			return ASN1ValueHolder.create(encodable);
		}

		public final T create(ASN1Encodable encodable) {
			try {
				// A subtype factory may take over. Checking against this prevents endless
				// recursion.
				Factory<T> factory = selectSubtypeFactory(encodable);
				if (factory != null && factory != this) {
					return factory.create(encodable);
				}
				// The null check comes after subtype selection, so selectSubtypeFactory must
				// accept null.
				if (encodable == null) {
					return createFromNull();
				}
				T object = basicCreate(encodable);
				// Runs only for decoded values; createNew calls initializeAfterCreateNew instead.
				object.initializeAfterCreate();
				return object;
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(e);
			}
		}

		protected T createFromNull() {
			return null;
		}

		public final T createNew() {
			try {
				T object = basicCreateNew();
				object.initializeAfterCreateNew();
				return object;
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(e);
			}
		}

		public boolean isExplicit() {
			return true;
		}

		protected Class<T> getInstanceClass() {
			if (instanceClass == null) {
				// Fallback for the case where the field initializer has not run yet.
				return (Class<T>) getClass().getDeclaringClass();
			}
			return instanceClass;
		}

		protected Factory<T> selectSubtypeFactory(ASN1Encodable encodable)
				throws ObjectCreationException {
			return this;
		}

	}

	private ASN1ValueHolder valueHolder;

	protected ASN1Based() {
	}

	/**
	 * Make an exact (deep) ASN1Primitive copy of the value holder with no
	 * references to the old structure.
	 * 
	 * @return the copied ASN1Primitive structure
	 * @throws IOException
	 *             encoding problem
	 */
	protected ASN1Primitive basicCopy() throws IOException {
		return ASN1Tools.copy(toASN1Primitive());
	}

	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The primitive compares obj by its encoding, so two ASN1Based instances with equal content
		// are equal. hashCode is taken from the primitive as well.
		return toASN1Primitive().equals(obj);
	}

	@Override
	public int hashCode() {
		return toASN1Primitive().hashCode();
	}

	/**
	 * @return the className (without package name) of the receiver.
	 */
	protected String getClassName() {
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * @return the DER encoded data.
	 */
	public byte[] getDEREncoded() throws IOException {
		return ASN1Tools.toByteArray(this);
	}

	/**
	 * Get the underlying node this object is based on.
	 * 
	 * @return the underlying node this object is based on.
	 */
	public ASN1ValueHolder getValueHolder() {
		return valueHolder;
	}

	protected void initializeAfterCreate() {
		//
	}

	protected void initializeAfterCreateNew() {
		//
	}

	public boolean isChanged() {
		return getValueHolder().isChanged();
	}

	protected void setValueHolder(ASN1ValueHolder valueHolder) {
		// Every instance needs a holder, since most methods call getValueHolder without checking
		// it.
		if (valueHolder == null) {
			throw new IllegalArgumentException();
		}
		this.valueHolder = valueHolder;
	}

	public int size() {
		return getValueHolder().size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return getValueHolder().toASN1Primitive();
	}

	@Override
	public final String toString() {
		PrettyPrinter pp = new PrettyPrinter();
		return pp.toString(this);
	}

	public void toString(PrettyPrinter pp) {
		pp.appendValue(getValueHolder().toASN1Primitive());
	}

	public boolean toString(PrettyPrinter pp, Object value) {
		return ASN1Tools.toStringPrimitive(pp, value);
	}

}
