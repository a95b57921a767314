/*
 * Fills one Tile from a tile element's attributes. For each nested tile element it appends a new
 * child Tile and returns a handler for that child, so the XML nesting becomes the Tile tree. Any
 * other element is skipped by an IgnoreElementHandler.
 */
package com.rentatix.claptz.application.ui;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.IgnoreElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TileElementHandler extends SAXAbstractElementHandler {

	private Tile	tile;

	/**
	 * Create a TileElementHandler that puts the parsed information in the
	 * given Tile object.
	 */
	public TileElementHandler(Tile tile) {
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
			Tile child = new Tile();
			getTile().addTile(child);
			return new TileElementHandler(child);
		}
		return new IgnoreElementHandler();
	}

	@Override
	public void processAttributes(Attributes atts) throws SAXException {
		Tile parent = getTile();
		String id = atts.getValue("id");
		if (id!=null){
			// Maps main to C, and both sidebar and detail to W. Other ids pass through unchanged,
			// and a missing id leaves the Tile id null.
			if (id.equals("main")){
				id = "C";
			}
			if (id.equals("sidebar")){
				id = "W";
			}
			if (id.equals("detail")){
				id = "W";
			}
		}			
		parent.setId(id);
		// Missing attributes arrive as null and fall back to normal state, weight 100 (parseInt
		// throws), horizontal orientation, and false flags.
		parent.setStateString(atts.getValue("state"));
		parent.setWeightString(atts.getValue("weight"));
		parent.setOrientationString(atts.getValue("orientation"));
		parent.setDefaultTile(Boolean.valueOf(atts.getValue("default")));
		parent.setForceVisible(Boolean.valueOf(atts.getValue("forcevisible")));
	}

	public Tile getTile() {
		return tile;
	}
}
