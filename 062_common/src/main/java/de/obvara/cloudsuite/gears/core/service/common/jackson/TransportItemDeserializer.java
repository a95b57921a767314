/*
 * Reads a JSON object into either a TransportDocument or a TransportFolder, chosen by a leading
 * type field of d or f; an object that opens with name becomes a document. The name value builds
 * the item, which is then set as the parser's current value and linked to an enclosing folder
 * found two parsing contexts up. The remaining fields are filled into that same instance by a bean
 * deserializer built fresh for the concrete class. An optional callback is told about each item
 * once it is created and again once it is filled.
 */
package de.obvara.cloudsuite.gears.core.service.common.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportFolder;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class TransportItemDeserializer extends StdDeserializer<TransportItem> {

	final private static String FIELD_NAME = "name";
	final private static String FIELD_TYPE = "type";

	final private static Logger Log = LoggerFactory
			.getLogger(TransportItemDeserializer.class);

	/**
	 * May be null, as with the no-argument constructor; every call site checks it before
	 * notifying.
	 */
	final private ITransportItemDeserializerCallback callback;

	public TransportItemDeserializer() {
		super(TransportItem.class);
		callback = null;
	}

	public TransportItemDeserializer(ITransportItemDeserializerCallback callback) {
		super(TransportItem.class);
		this.callback = callback;
	}

	/**
	 * Climbs from the item's object context past the array holding it to the enclosing object, as
	 * in folder object → array → item. The parent is set only if that object's current value is a
	 * TransportFolder, so top-level items keep none.
	 */
	protected void assignParent(JsonParser parser, TransportItem item) {
		JsonStreamContext context = parser.getParsingContext();
		if (context != null) {
			context = context.getParent();
		}
		if (context != null) {
			context = context.getParent();
		}
		if (context != null) {
			Object parentCandidate = context.getCurrentValue();
			if (parentCandidate instanceof TransportFolder) {
				item.setParent((TransportFolder) parentCandidate);
			}
		}
	}

	/**
	 * Builds a bean deserializer straight from the factory instead of looking one up, and resolves
	 * it so its property deserializers are linked before use.
	 */
	protected JsonDeserializer createDeserializer(
			DeserializationContext ctxt, Class clazz)
			throws IOException {
		JavaType type = ctxt.getTypeFactory().constructType(clazz);
		BeanDescription beanDesc = ctxt.getConfig().introspect(type);
		JsonDeserializer deser = ctxt.getFactory().createBeanDeserializer(
				ctxt, type,

				beanDesc);
		if (deser instanceof ResolvableDeserializer) {
			((ResolvableDeserializer) deser).resolve(ctxt);
		}
		return deser;
	}

	@Override
	public TransportItem deserialize(JsonParser parser,
			DeserializationContext ctxt) throws IOException {
		// A JSON null maps to null; anything other than an object start is rejected below.
		JsonToken token = parser.getCurrentToken();
		if (token == JsonToken.VALUE_NULL) {
			return null;
		}
		if (token == JsonToken.START_OBJECT) {
			if (Log.isEnabledForLevel(Level.TRACE)) {
				Log.trace("memory: total {}, free {}", Runtime.getRuntime()
						.totalMemory(), Runtime.getRuntime().freeMemory());
			}
			// first property must be type or name
			token = parser.nextToken();
			String tokenText = parser.getText();
			if (FIELD_TYPE.equals(tokenText)) {
				// For {type: d, name: a, ...}, the first step lands on d and the second on the
				// name field, which the document and folder readers expect.
				parser.nextToken();
				String typeId = parser.getText();
				if ("d".equals(typeId)) {
					parser.nextToken();
					return deserializeDocument(parser, ctxt);
				}
				if ("f".equals(typeId)) {
					parser.nextToken();
					return deserializeFolder(parser, ctxt);
				}
				throw new JsonMappingException(parser, "'type' " + typeId
						+ " not supported");
			} else if (FIELD_NAME.equals(tokenText)) {
				// The parser is already on the name field, so no token is skipped; an object that
				// starts with name is always a document.
				return deserializeDocument(parser, ctxt);
			} else {
				throw new JsonMappingException(parser,
						"'type' required as first element, found " + tokenText);
			}
		}
		throw new JsonMappingException(parser, "unsupported token " + token);
	}

	protected TransportItem deserializeDocument(JsonParser parser,
			DeserializationContext ctxt) throws IOException {
		JsonDeserializer deser = createDeserializer(ctxt,
				TransportDocument.class);
		String tokenText = parser.getText();
		// Name must be the field right after type, or the first field when type is absent.
		if (FIELD_NAME.equals(tokenText)) {
			parser.nextToken();
			tokenText = parser.getText();
			TransportDocument result = new TransportDocument(tokenText);
			// The current value is set and the parent assigned while the parser is still inside
			// this object (the name may be its last field), so nested items can find this object.
			parser.setCurrentValue(result);
			assignParent(parser, result);
			// Moves past the name value to the next field or the object end, where the bean
			// deserializer goes on filling result in place.
			parser.nextToken();
			if (callback != null) {
				callback.transportDocumentCreated(result, parser, ctxt);
			}
			Log.debug("creating document {}", result);
			deser.deserialize(parser, ctxt, result);
			if (callback != null) {
				callback.transportDocumentDeserialized(result, parser, ctxt);
			}
			return result;
		}
		throw new JsonMappingException(parser, "'name' required as second element");
	}

	protected TransportFolder deserializeFolder(JsonParser parser,
			DeserializationContext ctxt) throws IOException {
		JsonDeserializer deser = createDeserializer(ctxt,
				TransportFolder.class);
		String tokenText = parser.getText();
		if (FIELD_NAME.equals(tokenText)) {
			parser.nextToken();
			tokenText = parser.getText();
			TransportFolder result = new TransportFolder(tokenText);
			parser.setCurrentValue(result);
			assignParent(parser, result);
			parser.nextToken();
			Log.debug("creating folder {}", result);
			if (callback != null) {
				callback.transportFolderCreated(result, parser, ctxt);
			}
			deser.deserialize(parser, ctxt, result);
			if (callback != null) {
				callback.transportFolderDeserialized(result, parser, ctxt);
			}
			return result;
		}
		throw new JsonMappingException(parser, "'name' required as second element");
	}

}
