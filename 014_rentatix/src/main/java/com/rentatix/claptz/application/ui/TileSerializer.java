/*
 * Writes a Tile tree as nested tile elements in the format TileElementHandler reads back. id,
 * weight, orientation and state are always written. The default and forcevisible attributes appear
 * only when true. Each child is serialized before the parent element closes, so children nest
 * inside their parent.
 */
package com.rentatix.claptz.application.ui;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Serializer helper converting a {@link Tile} tree into a XML fragment.
 * 
 */
public class TileSerializer extends XMLSerializer {

	private static final String	XML_TILE	= "tile";

	/**
	 * Create a new Serializer for {@link Tile} instances.
	 * 
	 * @param context
	 */
	public TileSerializer(SerializationContext context) {
		super(context);
	}

	public TileSerializer(SerializationContext context, boolean prettyPrint) {
		super(context, prettyPrint);
	}

	@Override
	public void serialize(Object object, ContentHandler contentHandler)
			throws SAXException, IOException {
		Tile parameter = (Tile) object;
		serializeTile(parameter, contentHandler);
	}

	protected void serializeTile(Tile tile, ContentHandler contentHandler)
			throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "id", tile.getId());
		addAttribute(attrs, "weight", String.valueOf(tile.getWeight()));
		addAttribute(attrs, "orientation", tile.getOrientationString());
		addAttribute(attrs, "state", tile.getStateString());
		// False flags are left out; the reader turns a missing attribute into false, so both flags
		// survive a round trip.
		if (tile.isDefaultTile()){
			addAttribute(attrs,"default","true");
		}
		if (tile.isForceVisible()){
			addAttribute(attrs,"forcevisible","true");
		}
		doStartElement(contentHandler, XML_TILE, attrs);
		for (Iterator iterator = tile.getChildren().iterator(); iterator
				.hasNext();) {
			Tile child = (Tile) iterator.next();
			// Recurses through serialize rather than serializeTile, so a subclass overriding
			// serialize also handles the children.
			serialize(child, contentHandler);
		}
		doEndElement(contentHandler, XML_TILE);
	}
}
