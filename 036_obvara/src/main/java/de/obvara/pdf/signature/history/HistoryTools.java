package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectKey;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.change.GeneralRevisionChange;
import de.obvara.pdf.st.STTools;
import de.obvara.pdf.st.STXRefEntry;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods to deal with documents history processing.
 */
public class HistoryTools {

	/**
	 * A comparator implementation for comparing COS objects.
	 * 
	 */
	public interface IEntryComparator {

		/**
		 * Compare two objects accessed by a key
		 * 
		 * @param key
		 *            the key used to access the objects
		 * @param obj1
		 *            the basis objects
		 * @param obj2
		 *            the replacing objects
		 * @throws IOException
		 * @throws COSLoadException
		 */
		public void compare(COSName key, COSObject obj1, COSObject obj2)
				throws IOException, COSLoadException;
	}

	/**
	 * A record to hold information about a certain item in a set of objects. An
	 * object key identifies the object
	 * 
	 */
	public static class ObjectKey {

		private COSObjectKey cosKey;

		private int index;

		public ObjectKey(COSObjectKey cosKey, int index) {
			this.cosKey = cosKey;
			this.index = index;
		}

		public ObjectKey(int index) {
			this.index = index;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ObjectKey)) {
				return false;
			}
			ObjectKey other = (ObjectKey) obj;
			if (getIndex() != other.getIndex()) {
				return false;
			}
			if (getCosKey() == null) {
				return other.getCosKey() == null;
			}
			return getCosKey().equals(other.getCosKey());
		}

		public COSObjectKey getCosKey() {
			return cosKey;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Only the index is hashed, since keys equal by equals always share an index.
		 */
		@Override
		public int hashCode() {
			return getIndex();
		}

		public void setCosKey(COSObjectKey cosKey) {
			this.cosKey = cosKey;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * A map implementation to access objects by either an index or their key if
	 * available.
	 * 
	 */
	public static class ObjectMap extends AbstractMap<ObjectKey, COSObject> {

		/**
		 * Holds only the indirect elements of the array, keyed by their COS object key; direct
		 * elements are reached by index alone.
		 */
		private Map<COSObjectKey, COSObject> byKey = new HashMap<COSObjectKey, COSObject>();

		private COSArray byIndex;

		public ObjectMap(COSArray array) {
			byIndex = array;
			for (int i = 0; i < array.size(); i++) {
				COSObject object = array.get(i);
				COSIndirectObject ref = object.getIndirectObject();
				if (ref != null) {
					byKey.put(ref.getKey(), object);
				}
			}
		}

		/**
		 * Builds a new set on every call; each entry carries the index and, for an indirect
		 * element, its COS key.
		 */
		@Override
		public Set<Entry<ObjectKey, COSObject>> entrySet() {
			Set<Entry<ObjectKey, COSObject>> entries = new HashSet<Map.Entry<ObjectKey, COSObject>>();
			for (int i = 0; i < byIndex.size(); i++) {
				COSObject object = byIndex.get(i);
				COSIndirectObject ref = object.getIndirectObject();
				de.obvara.pdf.signature.history.HistoryTools.ObjectKey key = new de.obvara.pdf.signature.history.HistoryTools.ObjectKey(
						i);
				if (ref != null) {
					key.setCosKey(ref.getKey());
				}
				entries.add(new AbstractMap.SimpleImmutableEntry<ObjectKey, COSObject>(
						key, object));
			}
			return entries;
		}

		/**
		 * The COS key wins over the index, so an object that moved within the array between
		 * revisions is still found by its key.
		 */
		@Override
		public de.obvara.pdf.cos.COSObject get(Object key) {
			ObjectKey objectKey = (ObjectKey) key;
			// first try to get by object key
			if (objectKey.getCosKey() != null) {
				COSObject object = byKey.get(objectKey.getCosKey());
				if (object != null) {
					return object;
				}
			}
			// second try to get by index
			if (byIndex.size() > objectKey.getIndex()) {
				COSObject object = byIndex.get(objectKey.getIndex());
				if (object != null) {
					return object;
				}
			}
			return null;
		}
	}

	/**
	 * Calculate a document change list from revisions.
	 * 
	 * @param baseDocument
	 * @param newDocument
	 * @return
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected static List<IDocumentChange> calculateChanges(
			COSDocument baseDocument, COSDocument newDocument)
			throws IOException, COSLoadException {
		// Base entries cover the whole base revision; new entries come only from the newer
		// revision's own xref section.
		Map<COSObjectKey, STXRefEntry> baseEntries = STTools
				.getOccupiedEntries(baseDocument.stGetDoc().getXRefSection());
		Map<COSObjectKey, STXRefEntry> entries = STTools
				.getOccupiedEntriesExclusive(newDocument.stGetDoc()
						.getXRefSection());
		ChangeIdentifierContext context = new ChangeIdentifierContext();
		context.setBaseDocument(baseDocument);
		context.setNewDocument(newDocument);
		// Only objects present in both revisions get compared; objects first added in the newer
		// revision are skipped.
		for (COSObjectKey key : entries.keySet()) {
			if (!baseEntries.containsKey(key)) {
				continue;
			}
			COSIndirectObject baseObject = baseDocument.stGetDoc()
					.getObjectReference(key.getObjectNumber(),
							key.getGenerationNumber());
			// An object listed in the xref may still not resolve; such base objects are left out.
			if (baseObject.exists()) {
				COSIndirectObject newObject = newDocument.stGetDoc()
						.getObjectReference(key.getObjectNumber(),
								key.getGenerationNumber());
				context.addChangedObject(baseObject, newObject);
			}
		}
		// The context turns the collected object pairs into changes.
		return context.process();
	}

	/**
	 * Calculate a list of change information of all changes between a base
	 * revision and a later revision of a document
	 * 
	 * @param doc
	 * @param base
	 * @param subsequentRevisions
	 * @return the list of change information
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected static List<IDocumentChange> calculateChanges(COSDocument doc,
			COSTools.IRevision base, List<COSTools.IRevision> subsequentRevisions)
			throws IOException, COSLoadException {
		List<IDocumentChange> changes = new ArrayList<IDocumentChange>();
		COSDocument baseDocument = null;
		COSDocument newDocument = null;

		// Revisions are walked pairwise: each newly loaded revision becomes the base for the next
		// step.
		for (COSTools.IRevision revision : subsequentRevisions) {
			// The read security handler of the full document is passed on so that every revision
			// can be decrypted.
			Map<Object, Object> options = new HashMap<Object, Object>();
			options.put("systemSecurityHandler", doc
					.stGetDoc().getReadSecurityHandler());

			if (baseDocument == null) {
				baseDocument = COSDocument.createFromLocator(base
						.createLocator(), options);
			} else {
				baseDocument = newDocument;
			}

			newDocument = COSDocument.createFromLocator(revision
					.createLocator(), options);

			changes.addAll(calculateChanges(baseDocument, newDocument));

			// Only the base of this step is closed; the newer document remains open as the next
			// base.
			baseDocument.close();
		}
		// Reached only with a non-empty list, so newDocument is set here.
		newDocument.close();

		return changes;
	}

	/**
	 * Collect all {@link ObjectKey}s of objects that are contained in a certain
	 * {@link COSArray}
	 * 
	 * @param annots
	 *            the array to analyze
	 * @return the set of all {@link ObjectKey}s
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static Set<ObjectKey> collectObjectKeys(COSArray annots)
			throws IOException, COSLoadException {
		// Elements with the same index and the same COS key collapse into one key.
		Set<ObjectKey> keys = new HashSet<ObjectKey>();
		for (int i = 0; i < annots.size(); i++) {
			COSIndirectObject ref = annots.get(i).getIndirectObject();
			ObjectKey key = new ObjectKey(i);
			if (ref != null) {
				key.setCosKey(ref.getKey());
			}
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Collect all {@link ObjectKey}s of objects that are contained in a two
	 * different {@link COSArray}s
	 * 
	 * @param baseAnnots
	 *            the array to analyze
	 * @param newAnnots
	 *            the other array to analyze
	 * @return the set of all {@link ObjectKey}s
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static Set<ObjectKey> collectObjectKeys(COSArray baseAnnots,
			COSArray newAnnots) throws IOException, COSLoadException {
		// Entries from both arrays matching in index and COS key are merged, so the union lists
		// every position or object once.
		Set<ObjectKey> allKeys = new HashSet<ObjectKey>();
		allKeys.addAll(collectObjectKeys(baseAnnots));
		allKeys.addAll(collectObjectKeys(newAnnots));
		return allKeys;
	}

	/**
	 * Provides a mechanism to compare two COS dictionaries. This method
	 * describes only a generic mechanism. A certain reader for the simplest
	 * dictionaries can be provided via the {@link IEntryComparator}.
	 * 
	 * @param dict1
	 * @param dict2
	 * @param comparator
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static void compareDictionary(COSDictionary dict1,
			COSDictionary dict2, IEntryComparator comparator)
			throws IOException, COSLoadException {
		// A null dictionary counts as empty, so every key of the other side reaches the comparator
		// with a null partner.
		dict1 = (dict1 == null) ? COSDictionary.create() : dict1;
		dict2 = (dict2 == null) ? COSDictionary.create() : dict2;

		// The comparator is called once per key found in either dictionary, in no set order.
		Set keys = new HashSet();
		keys.addAll(dict1.keySet());
		keys.addAll(dict2.keySet());

		Iterator i = keys.iterator();
		while (i.hasNext()) {
			COSName key = (COSName) i.next();
			COSObject value1 = dict1.get(key);
			COSObject value2 = dict2.get(key);
			comparator.compare(key, value1, value2);
		}
	}

	/**
	 * Compares two indirect objects. This method will consider them as equal,
	 * if their objects key contain the same numbers.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	public static boolean equals(COSIndirectObject obj1, COSIndirectObject obj2) {
		if (obj1 == null) {
			return obj2 == null ? true : false;
		}
		if (obj2 == null) {
			return false;
		}
		return secureEquals(obj1, obj2);
	}

	/**
	 * Compares any objects, first by their indirect references if both are
	 * indirect, then by their content.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	public static boolean equals(COSObject obj1, COSObject obj2) {
		if (obj1 == null) {
			return obj2 == null ? true : false;
		}
		if (obj2 == null) {
			return false;
		}
		if (obj1.isIndirect() && obj2.isIndirect()) {
			if (secureEquals(obj1.getIndirectObject(), obj2.getIndirectObject())) {
				return true;
			}
		}
		return secureEquals(obj1, obj2);
	}

	/**
	 * Method should be used to receive the history of a document based on
	 * {@link IDocumentChange}s. Revision base is an external one.
	 * 
	 * @param doc
	 * @param base
	 * @return the list of {@link IDocumentChange}s the {@link COSDocument} has
	 *         undergone
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static List<IDocumentChange> generateHistory(COSDocument doc,
			COSTools.IRevision base) throws IOException, COSLoadException {
		List<COSTools.IRevision> subsequentRevisions = COSTools.getSubsequentRevisions(
				doc, base);
		// With no later revision there is nothing to compare.
		if (subsequentRevisions.isEmpty()) {
			// no subsequent updates to be identified - no change in history
			return Collections.emptyList();
		}

		List<IDocumentChange> changes = calculateChanges(doc, base,
				subsequentRevisions);
		// A later revision exists, so an empty result still means something changed; it is
		// reported as a general change.
		if (changes.isEmpty()) {
			// changes detected but not identified - MUST be general changes to
			// be reported
			changes.add(new GeneralRevisionChange());
		}
		return changes;
	}

	/**
	 * Providing functionality to determine if a certain indirect object is a
	 * value in a dictionary.
	 * 
	 * @param dict
	 *            the dictionary to be checked
	 * @param baseObject
	 *            the objects to check existence
	 * @return whether this object is a value in the dictionary
	 */
	public static boolean isEntry(COSDictionary dict,
			COSIndirectObject baseObject) {
		Set keySet = dict.keySet();
		COSName[] keys = new de.obvara.pdf.cos.COSName[keySet.size()];
		dict.keySet().toArray(keys);
		return isEntry(dict, keys, baseObject);
	}

	/**
	 * Providing functionality to determine if a certain indirect object is a
	 * value in a dictionary.
	 * 
	 * @param dict
	 *            the dictionary to be checked
	 * @param key
	 *            the key to the value
	 * @param baseObject
	 *            the objects to check existence
	 * @return whether this object is a value in the dictionary
	 */
	public static boolean isEntry(COSDictionary dict, COSName key,
			COSIndirectObject baseObject) {
		COSObject value = dict.get(key);
		COSIndirectObject obj = value.getIndirectObject();
		// Reference identity is tested, not equality of the object keys.
		return (obj == baseObject) ? true : false;
	}

	/**
	 * Providing functionality to determine if a certain indirect object is a
	 * value in a dictionary.
	 * 
	 * @param dict
	 *            the dictionary to be checked
	 * @param keys
	 *            the keys to the value
	 * @param baseObject
	 *            the objects to check existence
	 * @return whether this object is a value in the dictionary
	 */
	public static boolean isEntry(COSDictionary dict, COSName[] keys,
			COSIndirectObject baseObject) {
		for (COSName key : keys) {
			if (isEntry(dict, key, baseObject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creation of a {@link ObjectMap} for convenience
	 * 
	 * @param array
	 *            the array to be analyzed
	 * @return the {@link ObjectMap} object package
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static Map<ObjectKey, COSObject> mapObjects(COSArray array)
			throws IOException, COSLoadException {
		return new ObjectMap(array);
	}

	/**
	 * Compares two arrays without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSArray obj1, COSArray obj2) {
		// Different sizes are rejected before any element is dereferenced.
		if (obj1.size() > obj2.size()) {
			return false;
		}
		if (obj1.size() < obj2.size()) {
			return false;
		}
		final Iterator iThis = obj1.basicIterator();
		final Iterator iOther = obj2.basicIterator();
		while (iThis.hasNext() && iOther.hasNext()) {
			final COSDocumentElement eThis = (COSDocumentElement) iThis.next();
			final COSObject oThis = eThis.dereference();
			final COSDocumentElement eOther = (COSDocumentElement) iOther
					.next();
			final COSObject oOther = eOther.dereference();
			// Elements are compared through equals, so nested indirect elements with matching keys
			// end the descent there.
			if (!equals(oThis, oOther)) {
				return false;
			}
		}
		if (iThis.hasNext() || iOther.hasNext()) {
			return false;
		}
		return true;
	}

	/**
	 * Compares two dictionaries without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSDictionary obj1, COSDictionary obj2) {
		// With equal sizes, the union of keys matches the key set of each side as long as both
		// hold the same keys.
		if (obj1.size() > obj2.size()) {
			return false;
		}
		if (obj1.size() < obj2.size()) {
			return false;
		}
		final Set<COSName> keys = new HashSet<COSName>();
		keys.addAll(obj1.keySet());
		keys.addAll(obj2.keySet());
		for (COSName key : keys) {
			final COSDocumentElement eThis = obj1.get(key);
			final COSObject oThis = eThis.dereference();
			final COSDocumentElement eOther = obj2.get(key);
			final COSObject oOther = eOther.dereference();
			if (!equals(oThis, oOther)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two indirect objects. This method will consider them as equal,
	 * if their objects key contain the same numbers.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSIndirectObject obj1,
			COSIndirectObject obj2) {
		// Only object and generation numbers count; the owning document is ignored, so objects
		// from two revisions can match.
		final COSObjectKey key1 = obj1.getKey();
		final COSObjectKey key2 = obj2.getKey();
		if (key1.getObjectNumber() != key2.getObjectNumber()) {
			return false;
		}
		if (key1.getGenerationNumber() != key2.getGenerationNumber()) {
			return false;
		}
		return true;
	}

	/**
	 * Compares two numbers without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSNumber obj1, COSNumber obj2) {
		// Numbers are compared by float value, so integer 1 and real 1.0 count as equal.
		return obj1.floatValue() == obj2.floatValue();
	}

	/**
	 * Compares two objects without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSObject obj1, COSObject obj2) {
		if ((obj1 instanceof COSDictionary) && (obj2 instanceof COSDictionary)) {
			return secureEquals((COSDictionary) obj1, (COSDictionary) obj2);
		}
		if ((obj1 instanceof de.obvara.pdf.cos.COSArray)
				&& (obj2 instanceof de.obvara.pdf.cos.COSArray)) {
			return secureEquals((de.obvara.pdf.cos.COSArray) obj1,
					(de.obvara.pdf.cos.COSArray) obj2);
		}
		if ((obj1 instanceof COSStream) && (obj2 instanceof COSStream)) {
			return secureEquals((COSStream) obj1, (COSStream) obj2);
		}
		if ((obj1 instanceof COSNumber) && (obj2 instanceof COSNumber)) {
			return secureEquals((COSNumber) obj1, (COSNumber) obj2);
		}
		if ((obj1 instanceof COSString) && (obj2 instanceof COSString)) {
			return secureEquals((COSString) obj1, (COSString) obj2);
		}
		return obj1.equals(obj2);
	}

	/**
	 * Compares two streams without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSStream obj1, COSStream obj2) {
		// Length is checked before the encoded bytes, so streams of differing length are never
		// read in full.
		if (obj1.getLength() != obj2.getLength()) {
			return false;
		}
		if (!Arrays.equals(obj1.getEncodedBytes(), obj2.getEncodedBytes())) {
			return false;
		}
		// The stream dictionaries are compared as well.
		return equals(obj1.getDict(), obj2.getDict());
	}

	/**
	 * Compares two strings without double dereferencing to avoid lengthy
	 * comparisons.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	protected static boolean secureEquals(COSString obj1, COSString obj2) {
		if (obj1.equals(obj2)) {
			return true;
		}
		// Strings differing in their raw form still match when their decoded values agree.
		return obj1.stringValue().equals(obj2.stringValue());
	}

	/**
	 * Convenience method to set the processed objects in a
	 * {@link IChangeIdentifierContext}
	 * 
	 * @param context
	 * @param baseObj
	 * @param newObj
	 */
	public static void setProcessed(IChangeIdentifierContext context,
			COSObject baseObj, COSObject newObj) {
		// Only indirect objects are marked; direct objects have nothing to track.
		if (baseObj.isIndirect()) {
			context.setProcessed(baseObj.getIndirectObject());
		}
		if (newObj.isIndirect()) {
			context.setProcessed(newObj.getIndirectObject());
		}
	}

	/**
	 * Checks whether two objects do not have to be processed. This is true if
	 * both are <code>null</code>, or both are indirect objects and both point
	 * to the same space in COS.
	 * 
	 * @param obj1
	 * @param obj2
	 * @return true, if objects do not have to be processed
	 */
	public static boolean skipCompare(COSObject obj1, COSObject obj2) {
		// Two nulls are skipped; two indirect objects with the same object and generation numbers
		// are skipped too.
		if (obj1 == null) {
			return obj2 == null;
		}
		return (obj2 != null)
				&& obj1.isIndirect()
				&& obj2.isIndirect()
				&& equals(obj1.getIndirectObject(), obj2.getIndirectObject());
	}
}
