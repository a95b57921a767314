package de.obvara.tools.tag;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.StringEvaluatorTools;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;

/**
 * Helpers for tags of objects.
 * <p>
 * An {@link ITagSupport} object holds its tags itself (a {@link TagList} can be changed through
 * these helpers). An {@link IAttributeSupport} object keeps them in the attribute
 * {@link #ATTR_TAGS}; the tags of any other object are kept here, as long as the object lives.
 */
public class TagTools {

	/**
	 * The attribute that holds the tags (a list) of an {@link IAttributeSupport} object.
	 */
	public static final Attribute ATTR_TAGS = new Attribute("tags"); //$NON-NLS-1$

	/**
	 * The name of the elements that declare tags in a configuration: &lt;tag key="..."
	 * value="..." .../&gt;; further attributes become the meta data of the tag.
	 */
	public static final String XML_TAG = "tag"; //$NON-NLS-1$

	private static final String XML_KEY = "key"; //$NON-NLS-1$

	private static final String XML_VALUE = "value"; //$NON-NLS-1$

	/**
	 * Key of an object in the tag store: weak and by identity.
	 */
	private static final class ObjectKey extends WeakReference<Object> {
		/**
		 * The identity hash is taken while the referent is alive, so it stays the same after
		 * collection and the stale key can still be found for removal.
		 */
		private final int hash;

		ObjectKey(Object referent, ReferenceQueue<Object> queue) {
			super(referent, queue);
			this.hash = System.identityHashCode(referent);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ObjectKey)) {
				return false;
			}
			Object referent = get();
			// By identity, so objects that are equal but distinct keep separate tags. A cleared
			// key equals only itself.
			return referent != null && referent == ((ObjectKey) obj).get();
		}

		@Override
		public int hashCode() {
			return hash;
		}
	}

	/**
	 * The keys stored in the map are enqueued here once their objects are collected; the queue is
	 * drained on each access to the store.
	 */
	private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

	/**
	 * A plain HashMap; every access happens while holding the lock on STORE.
	 */
	private static final Map<ObjectKey, List<Tag>> STORE = new HashMap<>();

	/**
	 * Adds the tag <code>key</code>=<code>value</code> to <code>object</code>.
	 */
	public static void addTag(Object object, String key, String value) {
		addTag(object, new Tag(key, value));
	}

	/**
	 * Adds <code>tag</code> to <code>object</code>; an equal tag is not added twice.
	 */
	public static void addTag(Object object, Tag tag) {
		if (object == null || tag == null) {
			return;
		}
		// The lock makes check and add one step for stored lists. Lists held by a TagList or an
		// attribute are covered only against callers of these helpers.
		synchronized (STORE) {
			List<Tag> tags = getModifiableTags(object);
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	/**
	 * Adds the tags (a list of {@link Tag}s) to <code>object</code>.
	 */
	public static void addTags(Object object, List<?> tags) {
		if (tags == null) {
			return;
		}
		for (Object tag : tags) {
			if (tag instanceof Tag) {
				addTag(object, (Tag) tag);
			}
		}
	}

	/**
	 * Adds the tags declared in <code>element</code> (child elements "tag") to
	 * <code>object</code>.
	 */
	public static void configureTags(Object object, IElement element) {
		if (element == null) {
			return;
		}
		// Tags without a key are skipped. The value comes from the attribute, else from the
		// element text.
		for (Iterator<IElement> it = element.elementIterator(XML_TAG); it.hasNext();) {
			IElement tagElement = it.next();
			String key = tagElement.attributeValue(XML_KEY, null);
			if (key == null) {
				continue;
			}
			String value = tagElement.attributeValue(XML_VALUE, null);
			if (value == null) {
				value = tagElement.getText();
			}
			IArgs meta = null;
			// Meta is created only when there is a further attribute, so a plain tag has null
			// meta.
			for (Iterator<String> names = tagElement.attributeNames(); names.hasNext();) {
				String name = names.next();
				if (XML_KEY.equals(name) || XML_VALUE.equals(name)) {
					continue;
				}
				if (meta == null) {
					meta = Args.create();
				}
				meta.put(name, tagElement.attributeValue(name, null));
			}
			addTag(object, new Tag(key, value, meta));
		}
	}

	/**
	 * A resolver of the tag keys of <code>object</code> to their values, taken from a copy of
	 * the current tags (later changes are not seen).
	 */
	public static IStringEvaluator createDetachedResolverTags(Object object) {
		// A copy, so the resolver does not see later changes and needs no lock while evaluating.
		return new TagResolver(new TagList(getTagList(object)));
	}

	/**
	 * Expands the templates in the string values of <code>args</code> (and nested args) with
	 * the tags of <code>object</code> as variables.
	 */
	public static void expandArgs(Object object, IArgs args) {
		final IStringEvaluator evaluator = TaggedStringEvaluator
				.decorateLenient(createDetachedResolverTags(object));
		ArgTools.applyDeep(args, binding -> StringEvaluatorTools.evaluate(evaluator,
				binding.getValue()));
	}

	/**
	 * The tags of <code>object</code> as list (a copy).
	 */
	public static List<Tag> getTagList(Object object) {
		if (object == null) {
			return new ArrayList<>();
		}
		// These objects answer their own tags; the store is not consulted for them.
		if (object instanceof ITagSupport) {
			List<Tag> tags = ((ITagSupport) object).getTags();
			return tags == null ? new ArrayList<Tag>() : new ArrayList<>(tags);
		}
		// The lock is needed even for reading, because the lookup also removes stale entries from
		// the map.
		synchronized (STORE) {
			List<Tag> tags = getStoredTags(object, false);
			return tags == null ? new ArrayList<Tag>() : new ArrayList<>(tags);
		}
	}

	/**
	 * The meta data <code>property</code> of <code>tag</code>, <code>dflt</code> if none.
	 */
	public static Object getTagMeta(Tag tag, String property, Object dflt) {
		if (tag == null || tag.getMeta() == null) {
			return dflt;
		}
		return tag.getMeta().get(property, dflt);
	}

	/**
	 * The tags of <code>object</code>.
	 */
	public static Tag[] getTags(Object object) {
		List<Tag> tags = getTagList(object);
		return tags.toArray(new Tag[tags.size()]);
	}

	/**
	 * The value of the first tag <code>key</code> of <code>object</code>, <code>dflt</code> if
	 * none.
	 */
	public static String getTagValue(Object object, String key, String dflt) {
		for (Tag tag : getTagList(object)) {
			// A null key throws a NullPointerException. The first match wins, so of several tags
			// with this key the earliest is answered.
			if (key.equals(tag.getKey())) {
				return tag.getValue();
			}
		}
		return dflt;
	}

	/**
	 * True if <code>object</code> has a tag <code>key</code>.
	 */
	public static boolean hasTag(Object object, String key) {
		for (Tag tag : getTagList(object)) {
			if (key.equals(tag.getKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the tag <code>key</code>=<code>value</code> of <code>object</code>, replacing all
	 * tags of that key.
	 */
	public static void setTag(Object object, String key, String value) {
		if (object == null) {
			return;
		}
		synchronized (STORE) {
			List<Tag> tags = getModifiableTags(object);
			// Every tag of the key is removed and the new one goes at the end; a null key throws a
			// NullPointerException.
			tags.removeIf(tag -> key.equals(tag.getKey()));
			tags.add(new Tag(key, value));
		}
	}

	/**
	 * The tags of <code>object</code> whose key starts with <code>prefix</code>, as args: the
	 * rest of each key is the path of the value (e.g. "a.b" gives a nested args "a" with "b").
	 */
	public static IArgs toArgs(Object object, String prefix) {
		IArgs result = Args.create();
		toArgs(object, prefix, result);
		return result;
	}

	/**
	 * Puts the tags of <code>object</code> whose key starts with <code>prefix</code> into
	 * <code>target</code> (see {@link #toArgs(Object, String)}).
	 */
	public static void toArgs(Object object, String prefix, IArgs target) {
		// A null prefix selects all tags.
		String tmpPrefix = prefix == null ? "" : prefix; //$NON-NLS-1$
		for (Tag tag : getTagList(object)) {
			String key = tag.getKey();
			// A key equal to the prefix is skipped, since it leaves an empty path. E.g. prefix
			// "db." and key "db.pool.size"="5" give args "pool" with "size"="5".
			if (key == null || !key.startsWith(tmpPrefix) || key.length() == tmpPrefix.length()) {
				continue;
			}
			ArgTools.putPath(target, key.substring(tmpPrefix.length()), tag.getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Tag> getModifiableTags(Object object) {
		// Among ITagSupport objects only a TagList is changed in place.
		if (object instanceof TagList) {
			return ((TagList) object).getTags();
		}
		if (object instanceof IAttributeSupport) {
			IAttributeSupport support = (IAttributeSupport) object;
			Object tags = support.getAttribute(ATTR_TAGS);
			if (!(tags instanceof List)) {
				// A synchronized list is installed when the attribute is absent or holds something
				// that is not a list; such a value is replaced.
				tags = Collections.synchronizedList(new ArrayList<Tag>());
				support.setAttribute(ATTR_TAGS, tags);
			}
			return (List<Tag>) tags;
		}
		return getStoredTags(object, true);
	}

	@SuppressWarnings("unchecked")
	private static List<Tag> getStoredTags(Object object, boolean create) {
		if (object instanceof IAttributeSupport) {
			Object tags = ((IAttributeSupport) object).getAttribute(ATTR_TAGS);
			if (tags instanceof List) {
				return (List<Tag>) tags;
			}
			// With create this hands over to getModifiableTags, which installs the attribute list.
			// It does not call back here, because the object is an IAttributeSupport.
			return create ? getModifiableTags(object) : null;
		}
		// Entries of collected objects are purged before each lookup, so their lists do not pile
		// up. The caller holds the lock on STORE.
		for (Object stale = QUEUE.poll(); stale != null; stale = QUEUE.poll()) {
			STORE.remove(stale);
		}
		// A probe key without the queue: it is thrown away, and if it were registered its
		// enqueueing would point at no entry.
		ObjectKey key = new ObjectKey(object, null);
		List<Tag> tags = STORE.get(key);
		if (tags == null && create) {
			tags = new ArrayList<>();
			// A separate key registered with the queue is stored, so the entry is removed after
			// the object is collected.
			STORE.put(new ObjectKey(object, QUEUE), tags);
		}
		return tags;
	}

	private TagTools() {
	}
}
