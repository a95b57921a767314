/*
 * Entry handler for tile XML parsing. The document element handler writes into getTile(), which
 * creates an empty Tile lazily unless setTile supplied one first.
 */
package com.rentatix.claptz.application.ui;

import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.SAXContextBasedHandler;

public class TileHandler extends SAXContextBasedHandler {

	private Tile tile;

	public Tile getTile() {
		if (tile == null) {
			tile = new Tile();
		}
		return tile;
	}

	public void setTile(Tile tile) {
		this.tile = tile;
	}

	@Override
	public ISAXElementHandler getDefaultDocumentElement() {
		return new TileDocumentHandler(getTile());
	}

	@Override
	protected void markStartLocation(ISAXElementHandler handler) {
	}

	@Override
	protected void markEndLocation(ISAXElementHandler handler) {
	}

}
