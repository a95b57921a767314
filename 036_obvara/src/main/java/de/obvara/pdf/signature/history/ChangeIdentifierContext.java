/*
 * Drives change identification for one base/new revision pair. Callers register changed object
 * pairs with addChangedObject and then call process(). process() repeatedly takes the first
 * remaining base object and asks the registry's identifiers, in order, until one marks that object
 * processed; if none does, the object is recorded as unknown. Objects that are still unprocessed
 * at the end each yield an UnknownChange. The processed, remaining and unknown sets are created
 * only by process(), and the identifiers call isProcessed and setProcessed while it runs.
 * Membership in those sets is decided by object and generation number, not by equals.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.change.UnknownChange;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.attribute.AttributeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeIdentifierContext implements IChangeIdentifierContext {

	/**
	 * Orders by object number, then by generation number. For example, 12 0 against 12 0 gives 0,
	 * 12 0 against 12 1 gives -1, and 13 0 against 12 5 gives 1.
	 */
	private final static class IndirectObjectComparator implements Comparator<COSIndirectObject> {

		@Override
		public int compare(COSIndirectObject o1, COSIndirectObject o2) {
			if (o1.getObjectNumber() == o2.getObjectNumber()) {
				if (o1.getGenerationNumber() == o2.getGenerationNumber()) {
					return 0;
				} else if (o1.getGenerationNumber() < o2.getGenerationNumber()) {
					return -1;
				}
				return 1;
			} else if (o1.getObjectNumber() < o2.getObjectNumber()) {
				return -1;
			}
			return 1;
		}
		
	}

	private final static IndirectObjectComparator INDIRECT_OBJECT_COMPARATOR = new IndirectObjectComparator();
	
	/**
	 * This keeps at most one element per object/generation pair, even when the collection's own
	 * equals would treat two such objects as different.
	 */
	protected static <T> void add(Collection<T> set, T object, Comparator<T> comparator) {
		if (contains(set, object, comparator)) {
			return;
		}
		set.add(object);
	}
	
	/**
	 * This is a linear scan, so each membership test costs time proportional to the size of the
	 * collection.
	 */
	protected static <T> boolean contains(Collection<T> set, T object, Comparator<T> comparator) {
		for (T element : set) {
			if (comparator.compare(element, object) == 0) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The loop iterates over a copy, so removing an element does not disturb the iteration. It
	 * stops after the first match.
	 */
	protected static <T> void remove(Collection<T> set, T object, Comparator<T> comparator) {
		for (T element : new ArrayList<T>(set)) {
			if (comparator.compare(element, object) == 0) {
				set.remove(element);
				break;
			}
		}
	}
	
	private COSDocument baseDocument;
	private COSDocument newDocument;

	/**
	 * Insertion order is kept here, and it becomes the processing order through remainingObjects.
	 * Registering the same base object again replaces its new object.
	 */
	private Map<COSIndirectObject,COSIndirectObject> changedObjects = new LinkedHashMap<>();
	private Set<COSIndirectObject> processedObjects;
	private Set<COSIndirectObject> remainingObjects;
	private Set<COSIndirectObject> unknownObjects;

	private final AttributeMap attributes = new AttributeMap();

	public ChangeIdentifierContext() {
		super();
	}

	public void addChangedObject(COSIndirectObject baseObject,
			COSIndirectObject newObject) {
		changedObjects.put(baseObject, newObject);
	}

	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public COSDocument getBaseDocument() {
		return baseDocument;
	}

	public Map<COSIndirectObject,COSIndirectObject> getChangedObjects() {
		return changedObjects;
	}

	public COSDocument getNewDocument() {
		return newDocument;
	}

	public Set<COSIndirectObject> getProcessedObjects() {
		return processedObjects;
	}

	public Set<COSIndirectObject> getRemainingObjects() {
		return remainingObjects;
	}

	/**
	 * Changes returned by every identifier asked are kept. Asking stops at the first identifier
	 * after which baseObject is processed, so an identifier that returns changes without marking
	 * the object lets the next one run as well.
	 */
	protected List<IDocumentChange> identifyChange(COSIndirectObject baseObject,
			COSIndirectObject newObject) throws IOException, COSLoadException {
		List<IDocumentChange> changes = new ArrayList<>();
		for (IChangeIdentifier identifier : ChangeIdentifierRegistry.get()
				.getIdentifiers()) {
			changes.addAll(identifier.identifyChange(baseObject, newObject,
					this));
			if (isProcessed(baseObject)) {
				break;
			}
		}
		return changes;
	}

	public boolean isProcessed(COSIndirectObject object) {
		if (object == null) {
			return false;
		}
		return contains(getProcessedObjects(), object, INDIRECT_OBJECT_COMPARATOR);
	}

	public List<IDocumentChange> process() throws IOException, COSLoadException {
		remainingObjects = new LinkedHashSet<COSIndirectObject>(changedObjects.keySet());
		processedObjects = new HashSet<COSIndirectObject>();
		unknownObjects = new LinkedHashSet<COSIndirectObject>();
		// Attributes are scratch state for one run, shared among the identifiers; clearing them
		// keeps values from an earlier process() call out of this run.
		attributes.clear();
		List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		// The loop ends because each processNext call removes its head object, either through an
		// identifier's setProcessed or through setUnknown.
		while (!remainingObjects.isEmpty()) {
			changes.addAll(processNext());
		} 
		// An object marked unknown may still be marked processed later, while another object is
		// compared, for example as a catalog entry. In that case it produces no UnknownChange.
		for (COSIndirectObject unkown : unknownObjects) {
			if (!isProcessed(unkown)) {
				changes.add(new UnknownChange(unkown.getKey().toString()));
			}
		}
		return changes;
	}

	protected List<IDocumentChange> processNext() throws IOException,
			COSLoadException {
		List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		COSIndirectObject baseObject = remainingObjects.iterator().next();
		COSIndirectObject newObject = getChangedObjects().get(baseObject);
		changes.addAll(identifyChange(baseObject, newObject));
		// an object no identifier processed is marked unknown, which also removes it from the remaining objects
		if (!isProcessed(baseObject)) {
			setUnknown(baseObject);
		}
		return changes;
	}

	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setBaseDocument(COSDocument baseDocument) {
		this.baseDocument = baseDocument;
	}

	public void setNewDocument(COSDocument newDocument) {
		this.newDocument = newDocument;
	}

	/**
	 * Removing the object from the remaining set means that an object handled during another
	 * object's comparison is never visited on its own.
	 */
	public void setProcessed(COSIndirectObject object) {
		if (object == null) {
			return;
		}
		add(processedObjects, object, INDIRECT_OBJECT_COMPARATOR);
		remove(remainingObjects, object, INDIRECT_OBJECT_COMPARATOR);
	}

	protected void setUnknown(COSIndirectObject object) {
		if (object == null) {
			return;
		}
		add(unknownObjects, object, INDIRECT_OBJECT_COMPARATOR);
		remove(remainingObjects, object, INDIRECT_OBJECT_COMPARATOR);
	}

}
