/*
 * Holds one piece of text as either a byte array or a string and derives the other form on demand
 * through the encoding, which defaults to the platform charset. getValue and getBytes decode or
 * encode lazily and record whether the form they produced was derived. setEncoding discards only
 * derived forms, so they are recomputed while the supplied form is kept. Setters mark the text
 * dirty and announce each change to registered listeners as an AttributeChangedEvent, and the
 * factory methods attach either a transient locator or the locator the bytes were read from.
 */
package com.rentatix.document.text;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Text implements INotificationSupport {

	/**
	 * The change of the string value.
	 */
	public static final Object ATTR_VALUE = new Attribute("value");

	/**
	 * The change of the bytes value.
	 */
	public static final Object ATTR_BYTES = new Attribute("bytes");

	/**
	 * The change of the locator value.
	 */
	public static final Object ATTR_LOCATOR = new Attribute("locator");

	/**
	 * The change of the encoding value.
	 */
	public static final Object ATTR_ENCODING = new Attribute("encoding");

	public static Text createFromBytes(byte[] bytes, String encoding) {
		Text text = new Text(bytes, encoding);
		// In-memory text has no source, so a transient locator with base "text" and extension
		// "txt" is attached.
		text.setLocator(new TransientLocator("text", "txt"));
		return text;
	}

	public static Text createFromLocator(ILocator locator) throws IOException {
		return createFromLocator(locator, null);
	}

	/**
	 * The whole stream is read into memory before the Text is built; a null encoding leaves
	 * decoding to the platform default on the first getValue, and the stream is closed in the
	 * finally block whether or not reading succeeds.
	 */
	public static Text createFromLocator(ILocator locator, String encoding)
			throws IOException {
		InputStream is = null;
		try {
			is = locator.getInputStream();
			Text text = new Text(StreamTools.toByteArray(is), encoding);
			text.setLocator(locator);
			return text;
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * Create a new text from a string value, backed by a transient locator.
	 * 
	 * @param value
	 * @return the new text
	 */
	public static Text createFromString(String value) {
		Text text = new Text(value);
		text.setLocator(new TransientLocator("text", "txt"));
		return text;
	}

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private ILocator locator;

	private String encoding;

	private byte[] bytes;

	private String value;

	private boolean dirty = false;

	/**
	 * True only when value was decoded from bytes rather than supplied, so setEncoding may throw
	 * it away.
	 */
	private boolean cachedValue = false;

	/**
	 * True only when bytes were encoded from value rather than supplied, so setEncoding may throw
	 * them away.
	 */
	private boolean cachedBytes = false;

	protected Text(byte[] bytes, String encoding) {
		this.value = null;
		this.encoding = encoding;
		this.bytes = bytes;
	}

	protected Text(String value) {
		this.value = value;
		this.encoding = null;
		this.bytes = null;
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Encodes value once and keeps the result; an unsupported encoding yields an empty array, and
	 * because cachedBytes then stays false, a later setEncoding does not clear it.
	 */
	public byte[] getBytes() {
		if (bytes == null) {
			try {
				bytes = value.getBytes(getEncoding());
				cachedBytes = true;
			} catch (UnsupportedEncodingException e) {
				bytes = new byte[0];
			}
		}
		return bytes;
	}

	/**
	 * The default charset name is stored on first use, so every later encode and decode uses the
	 * same name.
	 */
	public String getEncoding() {
		if (this.encoding == null) {
			this.encoding = Charset.defaultCharset().name();
		}
		return encoding;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getValue() {
		if (value == null) {
			try {
				value = new String(bytes, getEncoding());
				cachedValue = true;
			} catch (UnsupportedEncodingException e) {
				value = "";
			}
		}
		return value;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Clearing value makes the next getValue decode these bytes, and cachedBytes is reset because
	 * the bytes are now the source form that encoding changes must keep; the event fires even if
	 * the same array is passed again.
	 */
	public void setBytes(byte[] bytes) {
		byte[] oldValue = this.bytes;
		this.bytes = bytes;
		this.value = null;
		setDirty(true);
		cachedBytes = false;
		triggerChanged(ATTR_BYTES, oldValue, this.bytes);
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Example: a Text built from bytes with a null encoding decodes them with the default charset
	 * on getValue, setting cachedValue; setEncoding("ISO-8859-1") then clears value so the next
	 * getValue decodes the same bytes again, and the dirty flag is not touched.
	 */
	public void setEncoding(String encoding) {
		String oldValue = this.encoding;
		this.encoding = encoding;
		if (cachedValue) {
			this.value = null;
		}
		if (cachedBytes) {
			this.bytes = null;
		}
		triggerChanged(ATTR_ENCODING, oldValue, this.encoding);
	}

	protected void setLocator(ILocator locator) {
		ILocator oldValue = this.locator;
		this.locator = locator;
		triggerChanged(ATTR_LOCATOR, oldValue, bytes);
	}

	/**
	 * The null-aware comparison means an equal string causes no dirty mark and no event; a real
	 * change clears bytes so getBytes re-encodes the new string.
	 */
	public void setValue(String value) {
		if ((this.value == null) ? (value != null) : (!this.value.equals(value))) {
			String oldValue = this.value;
			this.value = value;
			this.bytes = null;
			setDirty(true);
			cachedValue = false;
			triggerChanged(ATTR_VALUE, oldValue, this.value);
		}
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
