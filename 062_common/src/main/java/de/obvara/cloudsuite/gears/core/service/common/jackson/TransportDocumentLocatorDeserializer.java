package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

/**
 * Reads the base64 content of a transport document into a locator. The locator comes from the
 * {@link ITransportItemLocatorFactory} set in the context attributes with
 * {@link #setLocatorFactory(ContextAttributes, ITransportItemLocatorFactory)}; without one the
 * content stays in memory.
 */
public class TransportDocumentLocatorDeserializer extends StdDeserializer<ILocator> {

	/**
	 * Prefixed with the class name so the key cannot clash with other context attributes.
	 */
	private static final String ATTR_LOCATOR_FACTORY = TransportDocumentLocatorDeserializer.class.getName()
			+ ".locatorFactory"; //$NON-NLS-1$

	private static ITransportItemLocatorFactory getLocatorFactory(DeserializationContext ctxt) {
		return (ITransportItemLocatorFactory) ctxt.getAttribute(ATTR_LOCATOR_FACTORY);
	}

	/**
	 * Returns new attributes holding <code>factory</code>; <code>attrs</code> is left unchanged.
	 */
	public static ContextAttributes setLocatorFactory(ContextAttributes attrs, ITransportItemLocatorFactory factory) {
		// Takes effect only for reads that use the returned attributes.
		return attrs.withSharedAttribute(ATTR_LOCATOR_FACTORY, factory);
	}

	public TransportDocumentLocatorDeserializer() {
		super(ILocator.class);
	}

	@Override
	public ILocator deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
		// An explicit JSON null gives no locator, not an empty one.
		if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
			return null;
		}
		// Decoded before the factory is consulted, so malformed base64 fails the same way with or
		// without a factory.
		byte[] bytes = parser.getBinaryValue(ctxt.getBase64Variant());
		ITransportItemLocatorFactory factory = getLocatorFactory(ctxt);
		if (factory == null) {
			return new ByteArrayLocator(bytes, "content"); //$NON-NLS-1$
		}
		// The factory gets the parser and context at the content value; the decoded bytes are then
		// written into the locator it returns.
		ILocator locator = factory.createLocator(parser, ctxt);
		LocatorTools.putBytes(locator, bytes);
		return locator;
	}

}
