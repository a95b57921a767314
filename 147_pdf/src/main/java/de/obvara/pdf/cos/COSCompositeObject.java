package de.obvara.pdf.cos;

import java.util.Iterator;

/**
 * The base of the COS containers (array, dictionary, stream). It takes care
 * that a held indirect object is kept as a reference and that changes reach
 * the indirect object holding this container.
 */
public abstract class COSCompositeObject extends COSObject implements
		Iterable<COSObject> {

	protected COSCompositeObject() {
	}

	/**
	 * The element to store for object: its reference when it is indirect, the
	 * object otherwise (which then gets this as its container).
	 *
	 * @param object the object to hold
	 * @return the element to store
	 */
	protected COSDocumentElement basicPrepareAdd(COSDocumentElement object) {
		// A null value is stored as COSNull.NULL, so containers never hold a Java null.
		if (object == null) {
			object = COSNull.NULL;
		}
		// A direct stream first gets a new indirect object, so the element stored for it is a
		// reference.
		if (object instanceof COSStream
				&& !((COSStream) object).isIndirect()) {
			// streams are always indirect objects in PDF
			COSIndirectObject.create((COSStream) object);
		}
		COSDocumentElement element = object.containable();
		COSDocument doc = getDoc();
		if (element instanceof COSIndirectObject) {
			COSIndirectObject io = (COSIndirectObject) element;
			// An indirect object that is not in a document joins this container's document; one
			// already in a document keeps that document.
			if (doc != null && io.getDoc() == null) {
				io.attach(doc);
			}
			io.addContainer(this);
		} else {
			element.addContainer(this);
			if (doc != null) {
				// Indirect objects nested inside a direct value also join the document.
				COSIndirectObject.attachChildren((COSObject) element, doc);
			}
		}
		return element;
	}

	/**
	 * Release an element no longer held.
	 */
	protected void basicPrepareRemove(COSDocumentElement element) {
		if (element != null) {
			element.removeContainer(this);
		}
	}

	@Override
	public Iterator<COSObject> iterator() {
		return super.iterator();
	}

	/**
	 * The number of elements held.
	 */
	public abstract int size();

	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public COSObject copyDeep(
			java.util.Map copied) {
		// The copied map holds each indirect object only once, so shared references and cycles
		// lead to a single new copy.
		COSIndirectObject io = getIndirectObject();
		if (io != null) {
			COSIndirectObject done = (COSIndirectObject) copied.get(io);
			if (done != null) {
				return done.dereference();
			}
		}
		COSCompositeObject result = (COSCompositeObject) copyEmpty();
		if (io != null) {
			COSIndirectObject.create(result);
			// This is recorded before the elements are copied, so a cycle back to this object
			// finds the copy in progress.
			copied.put(io, result.getIndirectObject());
		}
		result.basicCopyDeepFrom(this, copied);
		return result;
	}

	/**
	 * A new empty container of the same kind (streams keep their data).
	 */
	protected abstract COSObject copyEmpty();

	/**
	 * Fill this new container with deep copies of the elements of other.
	 */
	protected abstract void basicCopyDeepFrom(COSCompositeObject other,
			java.util.Map copied);

	/**
	 * The deep copy of an element held.
	 */
	protected static COSObject copyElementDeep(COSDocumentElement element,
			java.util.Map copied) {
		// The element is dereferenced first, so a reference copies its target rather than the
		// reference.
		return element.dereference().copyDeep(copied);
	}
}
