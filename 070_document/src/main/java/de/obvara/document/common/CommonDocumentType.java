/*
 * Registry and factory base for one document type. createFromImpl and createFromLocator first look
 * up a document already registered under the locator and take another reference on it; otherwise
 * they, like createNew, build one through the abstract basicCreate hooks. documentCreated then
 * acquires, registers and announces each new document. Registration keys the documents map by
 * locator and subscribes two listeners, so a destroyed document drops out of the map and a locator
 * change moves its entry. Configuration supplies the id, preferences name, integrate flag, tags
 * and extensions; default extension and MIME type fall back to subclass hooks.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.NullPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tag.TagTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CommonDocumentType<D extends IDocument<M>, M> implements
		IDocumentType<D, M>, IPresentationSupport, IElementConfigurable,
		IPreferencesSupport {

	/**
	 * Static, so one counter is shared by every instance of every subclass: the first createName
	 * call anywhere keeps the base name, the third yields the base name plus " [3]".
	 */
	private static int COUNTER = 0;

	private String id;

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private String preferencesName;

	private IPreferences preferences;

	private String defaultExtension;

	private String defaultMimeType;

	private boolean integrate = false;

	public CommonDocumentType() {
		super();
		// The class name is only the default; configure replaces it with the trimmed "id"
		// attribute when one is present.
		id = getClass().getName();
	}

	/**
	 * Keyed by locator, so lookups depend on the locator's equals and hashCode; lookup, register,
	 * unregister and replaceLocator all lock on this map.
	 */
	private Map<ILocator, D> documents = new HashMap<ILocator, D>();

	/**
	 * Kept in a field because unregisterDocument must remove the very same listener instance that
	 * registerDocument added.
	 */
	private INotificationListener listenDocumentDestroyed = new INotificationListener() {
		public void handleEvent(Event event) {
			onDocumentDestroyed(event);
		}
	};

	/**
	 * Receives every attribute change of a registered document, but onDocumentChanged acts only on
	 * locator changes.
	 */
	private INotificationListener listenDocumentChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			onDocumentChanged(event);
		}
	};

	@Override
	public void addExtension(String spec) {
		// The spec is "name|label": "XML|Extensible Markup" gives extension "xml" with label
		// "Extensible Markup", while plain "XML" gives "xml" for both; any parts after the second
		// are ignored.
		String[] ss = spec.split("\\|");
		String extName = ss[0].trim().toLowerCase();
		String extLabel = extName;
		if (ss.length > 1) {
			extLabel = ss[1].trim();
		}
		Extension extension = new Extension(extName, extLabel);
		// Each extension is kept in this type's list and also registered with DocumentTools.
		extensions.add(extension);
		DocumentTools.registerExtension(extension);
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Add tags found in the document creation args.
	 * <p>
	 * The args named "tags" are flattened into a map: The keys of this map are
	 * used as the key of the tag, the values are converted into a String and
	 * these Strings are used as the value of the tag.
	 * 
	 * @param document
	 * @param args
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	protected void addTags(IDocument document, IArgs args) throws IOException {
		// Without a "tags" entry nothing is added; nested args are flattened first, so each map
		// key must be a String or the cast below fails.
		IArgs tags = ArgTools.getArgs(args, "tags", null);
		if (tags != null) {
			Map map = ArgTools.toMapDeepFlat(tags);
			for (Iterator I = map.entrySet().iterator(); I.hasNext();) {
				Map.Entry entry = (Map.Entry) I.next();
				String key = (String) entry.getKey();
				String value;
				try {
					value = ConverterRegistry.get().convert(
							entry.getValue(), String.class);
				} catch (ConversionException ec) {
					// If the registry cannot convert the value, String.valueOf is used instead,
					// which turns a null value into "null".
					value = String.valueOf(entry.getValue());
				}
				TagTools.addTag(document, key, value);
			}
		}
	}

	protected abstract D basicCreateFromImpl(ILocator locator, Object impl)
			throws IOException;

	protected abstract D basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException;

	protected abstract D basicCreateNew(IArgs args) throws IOException;

	public void configure(IElement configuration) throws ConfigurationException {
		// Each attribute falls back to the current value, so missing attributes keep the earlier
		// setting; only the id is trimmed.
		setId(configuration.attributeValue("id", getId()).trim());
		setPreferencesName(configuration.attributeValue("preferences",
				getPreferencesName()));
		setIntegrate(ElementTools.getBool(configuration, "integrate",
				isIntegrate()));
		TagTools.configureTags(this, configuration);
	}

	@SuppressWarnings("unchecked")
	public D createFromImpl(ILocator locator, Object impl) throws IOException {
		D document = null;
		Object theImpl;
		if (impl instanceof ILiteralResult) {
			// unwrap literal results. If we have an object that implements
			// ILocatorSupport, its locator should be the effective source of
			// information
			theImpl = ((ILiteralResult) impl).getValue();
		} else {
			theImpl = impl;
		}
		// An implementation that carries its own locator overrides the argument, even when that
		// locator is null.
		if (theImpl instanceof ILocatorSupport) {
			locator = ((ILocatorSupport) theImpl).getLocator();
		}
		if (locator != null) {
			// A document already registered for this locator is reused: it gets one more reference
			// and no hook is called.
			document = lookupDocument(locator);
			if (document != null) {
				document.acquire();
			}
		}
		if (document == null) {
			// create and install a new document
			document = basicCreateFromImpl(locator, theImpl);
			// When basicCreateFromImpl gives null, loading from the locator with empty args is
			// tried; an IOException from that fallback yields null, while one from
			// basicCreateFromImpl propagates.
			if (document == null && locator != null) {
				try {
					document = basicCreateFromLocator(locator, Args.create());
				} catch (IOException e) {
					return null;
				}
			}
			if (document == null) {
				return null;
			}
			// Registration throws IllegalArgumentException if the new document has no locator.
			documentCreated(document);
		}
		return document;
	}

	@SuppressWarnings("unchecked")
	public D createFromLocator(ILocator locator, IArgs args) throws IOException {
		// For an existing document the args, including its tags, are ignored; the caller only gets
		// an extra reference.
		D document = lookupDocument(locator);
		if (document == null) {
			document = basicCreateFromLocator(locator, args);
			if (document == null) {
				return null;
			}
			addTags(document, args);
			documentCreated(document);
		} else {
			document.acquire();
		}
		return document;
	}

	/**
	 * @see IDocumentType#createFromLocator(ILocator, IArgs)
	 */
	public D createFromLocator(Object source, IArgs args) throws IOException {
		// Any source object is first turned into a locator through LocatorTools with the document
		// locator factory.
		return createFromLocator(LocatorTools.createLocator(source,
				DocumentLocatorFactory.get(), null), args);
	}

	/**
	 * Create a locator to access the document source indicated by source.
	 * Strings and byte arrays are wrapped in a locator providing their
	 * content, any other source results in a transient locator.
	 * 
	 * @return An instance of an ILocator for the document source.
	 */
	protected ILocator createLocator(Object source) {
		// A String becomes a StringLocator and a byte array a ByteArrayLocator over that content;
		// anything else gets a TransientLocator, which CommonDocument reports as changed unless it
		// is always unchanged.
		String name = createName(source);
		String type = createType(source);
		ILocator result = null;
		if (source instanceof String) {
			result = new StringLocator((String) source, name, type);
		} else if (source instanceof byte[]) {
			result = new ByteArrayLocator((byte[]) source, name, type);
		} else {
			result = new TransientLocator(name, type);
		}
		return result;
	}

	protected String createName(Object source) {
		String result = getBaseName(source);
		COUNTER++;
		if (COUNTER > 1) {
			result += " [" + COUNTER + "]";
		}
		return result;
	}

	public D createNew(IArgs args) throws IOException {
		// A null args is replaced so that basicCreateNew and addTags never see null; no lookup
		// happens here, so every call builds a new document.
		if (args == null) {
			args = Args.create();
		}
		D document = basicCreateNew(args);
		if (document == null) {
			return null;
		}
		addTags(document, args);
		documentCreated(document);
		return document;
	}

	/**
	 * Create a new Preferences node for this document type. The path of the
	 * node is constructed using the preferences name. The name is interpreted
	 * as an absolute path in the root namespace of the application.
	 * 
	 * @return A new preferences node.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		// Without a preferences name a shared NullPreferences instance is returned; otherwise
		// preferencesInit gets the node restricted to "DEFAULT", and the unrestricted node is
		// returned.
		if (StringTools.isEmpty(name)) {
			return NullPreferences.ACTIVE;
		}
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node(name);
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	protected String createType(Object source) {
		return getBaseType(source);
	}

	protected void documentCreated(D document) {
		// This reference belongs to the caller of the create method; acquiring first opens the
		// document, so listeners of the created event see it open and already registered.
		document.acquire();
		registerDocument(document);
		CreatedEvent event = new CreatedEvent(this);
		event.setInstance(document);
		triggerEvent(event);
	}

	protected abstract String getBaseName(Object source);

	protected abstract String getBaseType(Object source);

	protected abstract String getDefaultDefaultExtension();

	protected abstract String getDefaultDefaultMimeType();

	public final String getDefaultExtension() {
		// Only null falls back to the subclass default; an empty string set explicitly is returned
		// as is.
		if (defaultExtension == null) {
			return getDefaultDefaultExtension();
		}
		return defaultExtension;
	}

	public final String getDefaultMimeType() {
		if (defaultMimeType == null) {
			return getDefaultDefaultMimeType();
		}
		return defaultMimeType;
	}

	public String getDescription() {
		return getTip();
	}

	@SuppressWarnings("unchecked")
	public D[] getDocuments() {
		// Copies the registered documents into a new array, so later registrations do not change
		// it.
		return (D[]) documents.values().toArray(
				new IDocument[documents.size()]);
	}

	public String getIconName() {
		return "icons/document";
	}

	public String getId() {
		return id;
	}

	public IPreferences getPreferences() {
		// Built once on first access and cached; a later change of the preferences name does not
		// rebuild it.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return preferencesName;
	}

	public String getTip() {
		return getLabel();
	}

	public Object invoke(String methodName, IArgs args) throws MethodException {
		// Works on a copy so the caller's args stay unchanged; unlike a document's invoke, no
		// reference is acquired here.
		IArgs copy = args.copy();
		copy.put("documentType", getId());
		return ObjectModelTools.invokeIntercept(this, dispatcher, methodName,
				copy);
	}

	public boolean isIntegrate() {
		return integrate;
	}

	@SuppressWarnings("unchecked")
	public D lookupDocument(ILocator locator) {
		synchronized (documents) {
			return documents.get(locator);
		}
	}

	protected void onDocumentChanged(Event event) {
		AttributeChangedEvent attributeChangedEvent = (AttributeChangedEvent) event;
		// Compared by identity with the marker object; ATTR_CHANGED and ordinary attribute changes
		// pass through without effect.
		if (attributeChangedEvent.getAttribute() == CommonDocument.ATTR_LOCATOR) {
			@SuppressWarnings("unchecked")
			D document = (D) event.getSource();
			replaceLocator(document,
					(ILocator) attributeChangedEvent.getOldValue(),
					(ILocator) attributeChangedEvent.getNewValue());
		}
	}

	@SuppressWarnings("unchecked")
	protected void onDocumentDestroyed(Event event) {
		D document = (D) event.getSource();
		unregisterDocument(document);
	}

	protected void preferencesInit(IPreferences preferences) {
	}

	protected void registerDocument(D document) {
		// The locator is the map key, so a document without one is rejected before anything is
		// stored.
		if (document.getLocator() == null) {
			throw new IllegalArgumentException(
					"document locator must not be null");
		}
		synchronized (documents) {
			// A second document with an equal locator replaces the earlier entry, and that earlier
			// document keeps its listeners.
			documents.put(document.getLocator(), document);
			document.addNotificationListener(DestroyedEvent.ID,
					listenDocumentDestroyed);
			document.addNotificationListener(AttributeChangedEvent.ID,
					listenDocumentChanged);
		}
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Synchronizes on the documents map, like the other registry methods.
	 */
	synchronized protected void replaceLocator(D document, ILocator oldLocator,
			ILocator newLocator) {
		// Removes the old key before putting the new one; a null new locator is stored under the
		// null key, which HashMap allows.
		synchronized (documents) {
			documents.remove(oldLocator);
			documents.put(newLocator, document);
		}
	}

	public void setDefaultExtension(String defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	public void setDefaultMimeType(String defaultMimeType) {
		this.defaultMimeType = defaultMimeType;
	}

	protected void setId(String id) {
		this.id = id;
	}

	public void setIntegrate(boolean integrate) {
		this.integrate = integrate;
	}

	protected void setPreferencesName(String preferencesName) {
		this.preferencesName = preferencesName;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	protected void triggerEvent(Event event) {
		// Unlike the document's own triggerEvent, a RuntimeException from a listener is not caught
		// and reaches the caller, for example a create method.
		dispatcher.triggerEvent(event);
	}

	protected void unregisterDocument(D document) {
		synchronized (documents) {
			// The entry is removed by the document's current locator, which matches its key
			// because replaceLocator follows every locator change.
			document.removeNotificationListener(DestroyedEvent.ID,
					listenDocumentDestroyed);
			document.removeNotificationListener(AttributeChangedEvent.ID,
					listenDocumentChanged);
			documents.remove(document.getLocator());
		}
	}

	/**
	 * Filled only by addExtension, in configuration order; entries are never removed.
	 */
	private final List<Extension> extensions = new ArrayList<Extension>();

	/**
	 * Plain name and label pair; addExtension lowercases the name, but the setters accept any
	 * value.
	 */
	public static class Extension {

		private String extension;

		private String label;

		public Extension(String extension, String label) {
			super();
			this.extension = extension;
			this.label = label;
		}

		public String getExtension() {
			return extension;
		}

		public String getLabel() {
			return label;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

}
