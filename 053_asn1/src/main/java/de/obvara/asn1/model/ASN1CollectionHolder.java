/*
 * Keeps the children of a collection-type ASN.1 value as a list of value holders, each created
 * from an encodable and linked back to this holder as its container. Decoded holders start from a
 * primitive and its element iterator, while new ones start empty or from a list and are marked
 * changed. Every edit sets the changed flag, and isChanged also reports a change in any child.
 * Index-based writes can leave null gaps, and both vector builders skip them.
 */
package de.obvara.asn1.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;

public abstract class ASN1CollectionHolder extends ASN1ValueHolder {

	/**
	 * The iterator is raw, and each element is cast to ASN1Encodable, so a non-encodable element
	 * throws ClassCastException.
	 */
	protected static List<ASN1ValueHolder> createCollection(
			ASN1ValueHolder container, Iterator iterator) {
		List<ASN1ValueHolder> result = new ArrayList<>();
		while (iterator.hasNext()) {
			ASN1ValueHolder holder = ASN1ValueHolder
					.create((ASN1Encodable) iterator.next());
			holder.setContainer(container);
			result.add(holder);
		}
		return result;
	}

	protected List<ASN1ValueHolder> objects;

	protected ASN1CollectionHolder() {
		this(new ArrayList<ASN1Encodable>());
	}

	public ASN1CollectionHolder(ASN1Primitive primitive, Iterator iterator) {
		super(primitive);
		objects = createCollection(this, iterator);
	}

	protected ASN1CollectionHolder(List<ASN1Encodable> children) {
		super();
		setChanged(true);
		objects = createCollection(this, children.iterator());
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		setChanged(true);
		ASN1ValueHolder holder = ASN1ValueHolder.create(encodable);
		holder.setContainer(this);
		objects.add(holder);
	}

	public ASN1EncodableVector asASN1EncodableVector() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		for (ASN1ValueHolder holder : objects) {
			if (holder != null) {
				vector.add(holder);
			}
		}
		return vector;
	}

	protected ASN1EncodableVector createASN1Primitives() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		for (ASN1Encodable ae : objects) {
			if (ae != null) {
				vector.add(ae.toASN1Primitive());
			}
		}
		return vector;
	}

	/**
	 * Pads with nulls up to newSize. For example, size 3 and newSize 5 adds two nulls, while a
	 * newSize at or below the current size adds nothing.
	 */
	protected void ensureSize(List list, int newSize) {
		int size = list.size();
		int delta = newSize - size;
		for (int i = 0; i < delta; i++) {
			list.add(null);
		}
	}

	@Override
	public ASN1ValueHolder getChild() {
		return getChild(0);
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		// Out-of-range indexes give null, as does an index that holds a padding null.
		if (index < 0 || index >= size()) {
			return null;
		}
		return objects.get(index);
	}

	protected List<ASN1ValueHolder> getObjects() {
		return new ArrayList<>(objects);
	}

	@Override
	public void insertChild(int i, ASN1Encodable encodable) {
		setChanged(true);
		// An index at or past the end appends, padding with nulls. The iterator then meets null
		// entries.
		if (i >= size()) {
			setChild(i, encodable);
		} else {
			int end = size();
			ensureSize(objects, end + 1);
			// The shift runs from the end backward, so each element is copied before its slot is
			// overwritten. For example, with size 3 and i=1, index 2 moves to 3, then index 1
			// moves to 2.
			for (int x = end - 1; x >= i; x--) {
				ASN1ValueHolder nested = objects.get(x);
				objects.set(x + 1, nested);
			}
			ASN1ValueHolder nested = ASN1ValueHolder.create(encodable);
			nested.setContainer(this);
			objects.set(i, nested);
		}
	}

	@Override
	public boolean isChanged() {
		if (super.isChanged()) {
			return true;
		}
		for (ASN1ValueHolder valueHolder : objects) {
			if (valueHolder != null && valueHolder.isChanged()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		// Iterates over a copy, so adding or setting children during the loop does not throw
		// ConcurrentModificationException.
		return new ArrayList<ASN1ValueHolder>(objects).iterator();
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		setChanged(true);
		ensureSize(objects, index + 1);
		ASN1ValueHolder nested = ASN1ValueHolder.create(encodable);
		nested.setContainer(this);
		objects.set(index, nested);
	}

	@Override
	public int size() {
		return objects.size();
	}

}
