package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.StdConverter;

import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemDeserializer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jackson.LocatorContentSerializer;
import de.obvara.tools.jaxrs.ServiceParam;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A document or folder as it travels between gears client and service.
 * <p>
 * An item is either sent by value, its bytes in "content", or by reference to an item the
 * service already holds: "handle" (the repository locator) or "path". In JSON the "type" ("d" or
 * "f") and the "name" come first, as {@link TransportItemDeserializer} expects; handle and path are
 * written as URI strings. Parent and attributes stay local and are not sent.
 */
@JsonDeserialize(using = TransportItemDeserializer.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "type", "name", "contentType", "properties", "handle", "path", "content" })
@ServiceParam
public abstract class TransportItem {

	/**
	 * Writes a locator as its URI string.
	 */
	public static class LocatorToURIConverter extends StdConverter<ILocator, String> {
		@Override
		public String convert(ILocator value) {
			URI uri = value.toURI();
			// A locator without a URI yields null instead of failing.
			return uri == null ? null : uri.toString();
		}
	}

	/**
	 * Reads a URI string as a locator of the application's locator factory.
	 */
	public static class URIToLocatorConverter extends StdConverter<String, ILocator> {
		@Override
		public ILocator convert(String value) {
			try {
				return LocatorTools.createLocator(value, null, null);
			} catch (IOException e) {
				// Wrapped as unchecked because StdConverter.convert declares no checked
				// exceptions.
				throw new IllegalArgumentException("invalid locator '" + value + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	// Local only: JsonIgnore keeps the attributes out of JSON, and the final initializer means the
	// map is never null.
	@JsonIgnore
	private final Map<Object, Object> attributes = new HashMap<>();

	@JsonSerialize(using = LocatorContentSerializer.class)
	@JsonDeserialize(using = TransportDocumentLocatorDeserializer.class)
	private ILocator content;

	private String contentType;

	@JsonSerialize(converter = LocatorToURIConverter.class)
	@JsonDeserialize(converter = URIToLocatorConverter.class)
	private ILocator handle;

	private String name;

	// Ignored in JSON so the folder-to-item and item-to-parent links do not form an endless cycle
	// when written.
	@JsonIgnore
	private TransportFolder parent;

	@JsonSerialize(converter = LocatorToURIConverter.class)
	@JsonDeserialize(converter = URIToLocatorConverter.class)
	private ILocator path;

	// NON_EMPTY drops empty properties. Under the class-level NON_NULL rule, the
	// always-initialized empty args would be written every time.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs properties = Args.create();

	// Protected so that only the document and folder subclasses create items.
	protected TransportItem() {
		super();
	}

	protected TransportItem(String name) {
		super();
		this.name = name;
	}

	/**
	 * Merges <code>newProperties</code> deep into the properties; null adds nothing.
	 */
	public void addProperties(IArgs newProperties) {
		ArgTools.putAllDeep(properties, newProperties);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public ILocator getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public ILocator getHandle() {
		return handle;
	}

	/**
	 * The locator of the item: the content if sent by value, else the handle, else the path.
	 */
	@JsonIgnore
	public ILocator getLocator() {
		// Content wins over handle, and handle over path. isLink follows the same order, so an
		// item with content is never a link.
		if (content != null) {
			return content;
		}
		if (handle != null) {
			return handle;
		}
		return path;
	}

	public String getName() {
		return name;
	}

	@JsonIgnore
	public TransportFolder getParent() {
		return parent;
	}

	public ILocator getPath() {
		return path;
	}

	public IArgs getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * "d" for a document, "f" for a folder.
	 */
	@JsonProperty("type")
	public abstract String getType();

	@JsonIgnore
	public boolean isDocument() {
		return false;
	}

	@JsonIgnore
	public boolean isFolder() {
		return false;
	}

	/**
	 * True if the item refers to an item the service holds instead of carrying its content.
	 */
	@JsonIgnore
	public boolean isLink() {
		// For example: content null, handle null, path set gives true. Content set gives false
		// whatever the others are. All three null gives false.
		return content == null && (handle != null || path != null);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void setContent(ILocator content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHandle(ILocator handle) {
		this.handle = handle;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonIgnore
	public void setParent(TransportFolder parent) {
		this.parent = parent;
	}

	public void setPath(ILocator path) {
		this.path = path;
	}

	/**
	 * A null value leaves empty properties, so getProperties stays non-null.
	 */
	public void setProperties(IArgs properties) {
		this.properties = properties == null ? Args.create() : properties;
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Override
	public String toString() {
		// Shows only the runtime class and the name, for example "TransportDocument(a.pdf)"; a
		// missing name shows as "null".
		return getClass().getSimpleName() + "(" + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
