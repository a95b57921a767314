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
 * Tools that calculate changes to a PDF file.
 */
public class HistoryTools {

	/**
	 * A comparator for pairs of entries.
	 * 
	 */
	public interface IEntryComparator {
		void compare(COSName key, COSObject o1, COSObject o2) throws IOException,
				COSLoadException;
	}

	/**
	 * A key to identify an object during change calculation
	 * 
	 */
	public static class ObjectKey {
		private COSObjectKey cosKey;

		private int index;

		/**
		 * A key to identify an object index (i.e. no {@link COSObjectKey}
		 * available).
		 * 
		 * @param index
		 */
		public ObjectKey(int index) {
			super();
			this.index = index;
		}

		/**
		 * A key to identify an object.
		 * 
		 * @param cosKey
		 *            The object key. Might be <code>null</code> if the
		 *            object is not indirect
		 * @param index
		 *            The index number.
		 */
		public ObjectKey(COSObjectKey cosKey, int index) {
			super();
			this.cosKey = cosKey;
			this.index = index;
		}

		@Override
		public boolean equals(Object obj) {
			// Two keys are equal only if both the index and the COS key match. A null COS key
			// matches only another null.
			if (! (obj instanceof ObjectKey))
				return false;
			ObjectKey other = (ObjectKey) obj;
			if (getIndex() != other.getIndex())
				return false;
			if (getCosKey() == null)
				return other.getCosKey() == null;
			return getCosKey().equals(other.getCosKey());
		}

		public COSObjectKey getCosKey() {
			return cosKey;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public int hashCode() {
			// The hash uses only the index, while equals also compares the COS key. Equal keys
			// therefore always hash alike, and keys at the same index share a bucket.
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
	 * This is a read-only map over an array. Lookups prefer the indirect object key, so a moved
	 * indirect entry is still found. Otherwise they fall back to the array position.
	 */
	public static class ObjectMap extends AbstractMap<ObjectKey, COSObject> {

		private Map<COSObjectKey, COSObject> byKey;

		private COSArray byIndex;

		public ObjectMap(COSArray array) {
			byKey = new HashMap<COSObjectKey, COSObject>();
			byIndex = array;
			for (int i = 0; i < byIndex.size(); i++) {
				COSObject object = byIndex.get(i);
				COSIndirectObject indirectObject = object.getIndirectObject();
				if (indirectObject != null) {
					byKey.put(indirectObject.getKey(), object);
				}
			}
		}

		@Override
		public Set<java.util.Map.Entry<ObjectKey, COSObject>> entrySet() {
			// The entry set is rebuilt on every call from the current array contents. Each key
			// carries its index, plus the COS key when the element is indirect.
			Set<Entry<ObjectKey, COSObject>> entries = new HashSet<Entry<ObjectKey, COSObject>>();
			for (int i = 0; i < byIndex.size(); i++) {
				COSObject object = byIndex.get(i);
				COSIndirectObject indirectObject = object.getIndirectObject();
				ObjectKey key = new ObjectKey(i);
				if (indirectObject != null) {
					key.setCosKey(indirectObject.getKey());
				}
				entries.add(new SimpleImmutableEntry<ObjectKey, COSObject>(
						key, object));
			}
			return entries;
		}

		@Override
		public COSObject get(Object key) {
			ObjectKey objectKey = (ObjectKey) key;
			if (objectKey.getCosKey() != null) {
				COSObject refObject = byKey.get(objectKey.getCosKey());
				if (refObject != null) {
					return refObject;
				}
			}
			// An index beyond the array size yields null instead of an out-of-range access.
			if (byIndex.size() > objectKey.getIndex()) {
				COSObject refObject = byIndex.get(objectKey.getIndex());
				if (refObject != null) {
					return refObject;
				}
			}
			return null;
		}

	}

	/**
	 * Calculate the changes that lead from base to new document.
	 * 
	 * @param baseDocument
	 * @param newDocument
	 * @return The list of calculated changes.
	 * @throws IOException
	 * @throws COSLoadException
	 */
	@SuppressWarnings("unchecked")
	protected static List<IDocumentChange> calculateChanges(
			COSDocument baseDocument, COSDocument newDocument)
			throws IOException, COSLoadException {
		// Only object keys present in both the base and the new xref sections count as changed
		// objects. The new side uses the exclusive variant, so keys that were merely carried over
		// are not compared again.
		Map<COSObjectKey, Long> baseOccupation = STTools
				.getOccupiedEntries(baseDocument.stGetDoc().getXRefSection());
		Map<COSObjectKey, Long> newOccupation = STTools
				.getOccupiedEntriesExclusive(newDocument.stGetDoc()
						.getXRefSection());
		ChangeIdentifierContext changeContext = new ChangeIdentifierContext();
		changeContext.setBaseDocument(baseDocument);
		changeContext.setNewDocument(newDocument);
		// collect all indirect objects changed
		for (COSObjectKey cosObjectKey : newOccupation.keySet()) {
			if (baseOccupation.containsKey(cosObjectKey)) {
				COSIndirectObject baseObj = baseDocument.stGetDoc().getObjectReference(
						cosObjectKey.getObjectNumber(),
						cosObjectKey.getGenerationNumber());
				// A key can be occupied in the base xref while its object does not resolve. Such
				// keys are skipped rather than reported.
				if (baseObj.exists()) {
					COSIndirectObject indiObj = newDocument.stGetDoc().getObjectReference(
							cosObjectKey.getObjectNumber(),
							cosObjectKey.getGenerationNumber());
					changeContext.addChangedObject(baseObj, indiObj);
				}
			}

		}
		return changeContext.process();
	}

	/**
	 * Calculate the changes for all subsequent revisions of a revision.
	 * 
	 * @param document
	 * @param revision
	 * @param subsequentRevisions
	 * @return The list of calculated changes.
	 * @throws IOException
	 * @throws COSLoadException
	 */
	protected static List<IDocumentChange> calculateChanges(
			COSDocument document,
			COSTools.IRevision revision,
			List<COSTools.IRevision> subsequentRevisions) throws IOException,
			COSLoadException {

		List<IDocumentChange> changes = new ArrayList<IDocumentChange>();

		// read first base revision
		COSDocument baseDocument = null;
		COSDocument newDocument = null;

		for (COSTools.IRevision subsequentRevision : subsequentRevisions) {
			// The read security handler of the full document is passed along, so every revision
			// snapshot is opened with the same decryption.
			Map<String, Object> parameterObject = new HashMap<String, Object>();
			parameterObject.put("systemSecurityHandler",
					document.stGetDoc().getReadSecurityHandler());
			// The first pass loads the given revision as its base. Every later pass reuses the
			// previous new document, so each subsequent revision is compared with its direct
			// predecessor. For example, revisions 1, 2 and 3 give the pairs 1→2 and 2→3.
			if (baseDocument == null) {
				baseDocument = COSDocument.createFromLocator(
						revision.createLocator(), parameterObject);
			} else {
				baseDocument = newDocument;
			}
			newDocument = COSDocument.createFromLocator(
					subsequentRevision.createLocator(), parameterObject);
			List<IDocumentChange> subsequentChanges = calculateChanges(
					baseDocument, newDocument);
			changes.addAll(subsequentChanges);
			// The base is closed as soon as its comparison is done. The current new document stays
			// open because it becomes the next base.
			baseDocument.close();
		}
		// This is reached with at least one iteration only when generateHistory has already
		// rejected an empty list. With an empty list, newDocument would still be null here.
		newDocument.close();
		return changes;
	}

	/**
	 * Keys are built the same way as in ObjectMap.entrySet, so the keys collected here can be used
	 * for lookups in such a map.
	 */
	public static Set<ObjectKey> collectObjectKeys(COSArray array)
			throws IOException, COSLoadException {
		Set<ObjectKey> keys = new HashSet<ObjectKey>();
		for (int i = 0; i < array.size(); i++) {
			COSObject o = array.get(i);
			COSIndirectObject indirectObject = o.getIndirectObject();
			ObjectKey key = new ObjectKey(i);
			if (indirectObject != null) {
				key.setCosKey(indirectObject.getKey());
			}
			keys.add(key);
		}
		return keys;
	}

	/**
	 * This is the union of the keys from both arrays. Equal keys, meaning the same index and the
	 * same COS key, appear once.
	 */
	public static Set<ObjectKey> collectObjectKeys(COSArray array1,
			COSArray array2) throws IOException, COSLoadException {
		Set<ObjectKey> keys = new HashSet<ObjectKey>();
		keys.addAll(collectObjectKeys(array1));
		keys.addAll(collectObjectKeys(array2));
		return keys;
	}

	/**
	 * Compare two dictionaries for differing entries. The comparator is used to
	 * possibly resolve changes on COSObjects level.
	 * 
	 * @param dict1
	 * @param dict2
	 * @param comparator
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static void compareDictionary(COSDictionary dict1,
			COSDictionary dict2, HistoryTools.IEntryComparator comparator)
			throws IOException, COSLoadException {
		// adapt null case
		dict1 = dict1 == null ? COSDictionary.create() : dict1;
		dict2 = dict2 == null ? COSDictionary.create() : dict2;

		Set<COSName> keys = new HashSet<COSName>();
		keys.addAll(dict1.keySet());
		keys.addAll(dict2.keySet());
		// The comparator sees every key from either dictionary once. A value is null on the side
		// where the key is absent.
		for (COSName key : keys) {
			COSObject o1 = dict1.get(key);
			COSObject o2 = dict2.get(key);
			comparator.compare(key, o1, o2);
		}
	}

	public static boolean equals(COSIndirectObject o1, COSIndirectObject o2) {
		// null checks
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			return false;
		} else {
			if (o2 == null) {
				return false;
			}
		}
		return secureEquals(o1, o2);
	}

	public static boolean equals(COSObject o1, COSObject o2) {
		// null checks
		if (o1 == null) {
			if (o2 == null) {
				return true;
			}
			return false;
		} else {
			if (o2 == null) {
				return false;
			}
		}
		// When both objects are indirect, matching object and generation numbers count as equal
		// without looking at the content. Otherwise the comparison falls through to a content
		// comparison.
		if (o1.isIndirect() && o2.isIndirect()) {
			if (secureEquals(o1.getIndirectObject(), o2.getIndirectObject())) {
				return true;
			}
		}
		return secureEquals(o1, o2);
	}

	/**
	 * Calculate the changes made in all revisions following the given
	 * revision.
	 * 
	 * @param document
	 * @param revision
	 * @return The list of calculated changes.
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static List<IDocumentChange> generateHistory(COSDocument document,
			COSTools.IRevision revision) throws IOException, COSLoadException {
		List<COSTools.IRevision> subsequentRevisions = COSTools
				.getSubsequentRevisions(document, revision);
		if (subsequentRevisions.isEmpty()) {
			return Collections.emptyList();
		}
		List<IDocumentChange> changes = calculateChanges(document, revision,
				subsequentRevisions);
		// If revisions exist but no object-level change was identified, a single
		// GeneralRevisionChange is reported. This keeps a later revision from looking like no
		// change at all.
		if (changes.isEmpty()) {
			changes.add(new GeneralRevisionChange());
		}
		return changes;
	}

	public static boolean isEntry(COSDictionary dict, COSIndirectObject o) {
		COSName[] keys = new COSName[dict.keySet().size()];
		dict.keySet().toArray(keys);
		return isEntry(dict, keys, o);
	}

	public static boolean isEntry(COSDictionary dict, COSName key,
			COSIndirectObject o) {
		// This compares identity with the resolved indirect object. A direct entry has no indirect
		// object and never matches a non-null o.
		return dict.get(key).getIndirectObject() == o;
	}

	public static boolean isEntry(COSDictionary dict, COSName[] keys,
			COSIndirectObject o) {
		for (COSName key : keys) {
			if (isEntry(dict, key, o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Map all indirect entries in the array to their original object keys.
	 * Direct objects are keyed by their array index.
	 * 
	 * @param array
	 * @return The map of keys to objects.
	 * @throws IOException
	 * @throws COSLoadException
	 */
	public static Map<ObjectKey, COSObject> mapObjects(COSArray array)
			throws IOException, COSLoadException {
		return new ObjectMap(array);
	}

	protected static boolean secureEquals(COSArray a1, COSArray a2) {
		if (a1.size() > a2.size()) {
			return false;
		}
		if (a1.size() < a2.size()) {
			return false;
		}
		// Elements are compared pairwise by position after dereferencing. Reordered arrays
		// therefore count as different.
		Iterator iterator1 = a1.basicIterator();
		Iterator iterator2 = a2.basicIterator();
		// not really secure, but hope ...e.g. there are no duplicate
		// entries...
		while (iterator1.hasNext() && iterator2.hasNext()) {
			// !! dereference!
			if (!(equals(((COSDocumentElement) iterator1.next()).dereference(),
					((COSDocumentElement) iterator2.next()).dereference()))) {
				return false;
			}
		}
		// The sizes were already checked as equal, so both iterators should be exhausted together
		// here.
		if (iterator1.hasNext() || iterator2.hasNext()) {
			// hm, how did this happen?
			return false;
		}
		return true;
	}

	/**
	 * Here we will do a compare on root level.<br>
	 * Identify root entries not or not equally present. Compare them in depth.
	 * 
	 * @param d1
	 * @param d2
	 * @return <code>true</code> if the dictionaries are secure equal
	 */
	protected static boolean secureEquals(COSDictionary d1, COSDictionary d2) {
		// Equal size plus all keys present on both sides means the key sets are identical. Values
		// are compared after dereferencing.
		if (d1.size() > d2.size()) {
			return false;
		}
		if (d1.size() < d2.size()) {
			return false;
		}
		// check if they have identical entries
		Set<COSName> keys = new HashSet<COSName>();
		keys.addAll(d1.keySet());
		keys.addAll(d2.keySet());
		// keys must be equal
		for (COSName key : keys) {
			COSObject a1 = d1.get(key);
			COSObject a2 = d2.get(key);
			if (a1 == null || a2 == null) {
				return false;
			}
			if (!equals(a1.dereference(), a2.dereference())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * We consider equal id&gen equivalent.
	 * 
	 * @param o1
	 * @param o2
	 * @return <code>true</code> if object and generation numbers match
	 */
	protected static boolean secureEquals(COSIndirectObject o1,
			COSIndirectObject o2) {
		COSObjectKey key1 = o1.getKey();
		COSObjectKey key2 = o2.getKey();
		if (key1.getObjectNumber() != key2.getObjectNumber()) {
			return false;
		}
		if (key1.getGenerationNumber() != key2.getGenerationNumber()) {
			return false;
		}
		return true;
	}

	protected static boolean secureEquals(COSNumber n1, COSNumber n2) {
		// Numbers are compared as floats, so an integer and a real with the same value are equal.
		// For example, 1 and 1.0 match.
		return n1.floatValue() == n2.floatValue();
	}

	/**
	 * Compare two objects for equivalence.<br>
	 * Try specific compares, then rely on the default equals method.
	 * 
	 * @param o1
	 * @param o2
	 * @return <code>true</code> if the objects are equivalent
	 */
	protected static boolean secureEquals(COSObject o1, COSObject o2) {
		// Type-specific comparisons apply only when both sides have the same COS type. Mixed types
		// fall back to Object.equals.
		if ((o1 instanceof COSDictionary) && (o2 instanceof COSDictionary)) {
			return secureEquals((COSDictionary) o1, (COSDictionary) o2);
		}
		if ((o1 instanceof COSArray) && (o2 instanceof COSArray)) {
			return secureEquals((COSArray) o1, (COSArray) o2);
		}
		if ((o1 instanceof COSStream) && (o2 instanceof COSStream)) {
			return secureEquals((COSStream) o1, (COSStream) o2);
		}
		if ((o1 instanceof COSNumber) && (o2 instanceof COSNumber)) {
			return secureEquals((COSNumber) o1, (COSNumber) o2);
		}
		if ((o1 instanceof COSString) && (o2 instanceof COSString)) {
			return secureEquals((COSString) o1, (COSString) o2);
		}
		return o1.equals(o2);
	}

	protected static boolean secureEquals(COSStream s1, COSStream s2) {
		// A stream is compared by length, then by its raw encoded bytes, then by its dictionary.
		// Streams that decode to the same data but are encoded differently are reported as
		// unequal.
		if (s1.getLength() != s2.getLength()) {
			return false;
		}
		if (!Arrays.equals(s1.getEncodedBytes(), s2.getEncodedBytes())) {
			return false;
		}
		return equals(s1.getDict(), s2.getDict());
	}

	protected static boolean secureEquals(COSString s1, COSString s2) {
		// for normal strings we may compare the exact string
		if (s1.equals(s2)) {
			return true;
		}
		// we may have decrypted differently because of crypt mode
		return s1.stringValue().equals(s2.stringValue());
	}

	/**
	 * Tag the indirect objects associated with o1 and o2 as processed.
	 * 
	 * @param context
	 * @param o1
	 * @param o2
	 */
	public static void setProcessed(IChangeIdentifierContext context,
			COSObject o1, COSObject o2) {
		// Only indirect objects are marked. Both arguments must be non-null.
		if (o1.isIndirect()) {
			context.setProcessed(o1.getIndirectObject());
		}
		if (o2.isIndirect()) {
			context.setProcessed(o2.getIndirectObject());
		}
	}

	/**
	 * Check whether comparing the {@link COSObject}s is senseless.
	 * 
	 * @param o1
	 * @param o2
	 * @return Whether comparison is senseless.
	 */
	public static boolean skipCompare(COSObject o1, COSObject o2) {
		// Comparison is skipped when both objects are null, or when both are indirect with the
		// same object and generation numbers.
		if (o1 == null) {
			return o2 == null;
		}
		if (o2 == null) {
			return false;
		}
		if (o1.isIndirect() && o2.isIndirect()) {
			if (equals(o1.getIndirectObject(), o2.getIndirectObject())) {
				return true;
			}
		}
		return false;
	}

}
