/*
 * Generic base for sequences of one element type. Items are stored as children of the value
 * holder. Each read wraps a child through the item factory passed to the constructor, and getAll
 * does this for each index in order.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

import java.util.ArrayList;
import java.util.List;

abstract public class SequenceType<T extends ASN1Based> extends ASN1Based {

	/**
	 * Used by get to turn each stored child into a T; subclasses pass it to the constructor.
	 */
	private ASN1Based.Factory<T> itemFactory;

	protected SequenceType(Factory<T> itemFactory) {
		super();
		this.itemFactory = itemFactory;
	}

	public void add(T attr) {
		getValueHolder().addChild(attr);
	}

	public T get(int index) {
		return getItemFactory().create(getValueHolder().getChild(index));
	}

	public List<T> getAll() {
		List<T> result = new ArrayList<T>();
		int size = getValueHolder().size();
		for (int i = 0; i < size; i++) {
			T attr = get(i);
			result.add(attr);
		}
		return result;
	}

	protected ASN1Based.Factory<T> getItemFactory() {
		return itemFactory;
	}

	/**
	 * Inserts at index, whereas set replaces the child already there and add appends after the
	 * last one.
	 */
	public void insert(int index, T attr) {
		getValueHolder().insertChild(index, attr);
	}

	public void set(int index, T attr) {
		getValueHolder().setChild(index, attr);
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}

}
