/*
 * Root handler for SAX parsing of a tile layout. It accepts only a tile root element and gives it
 * to a TileElementHandler bound to the Tile passed at construction. The root element therefore
 * fills that existing object rather than a new child, and any other root name aborts parsing.
 */
package com.rentatix.claptz.application.ui;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TileDocumentHandler extends SAXAbstractElementHandler {

	private Tile	tile;

	/**
	 * Create a TileDocumentHandler that puts the parsed root tile information
	 * in the given Tile object.
	 */
	public TileDocumentHandler(Tile tile) {
		super();
		this.tile = tile;
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI,
			String localName, String name, Attributes atts) throws SAXException {
		if (localName.equals("tile")) {
			return new TileElementHandler(getTile());
		}
		throw new SAXException("unexpected root element");
	}

	public Tile getTile() {
		return tile;
	}

	@Override
	public void processAttributes(Attributes atts) throws SAXException {
	}
}
