package com.rentatix.claptz.application.ui;

import java.awt.Rectangle;

/**
 * supports linear and nested layouts for Tiles. The linear case is requested by
 * the tileId only. The nested case uses a tilePath with . (dot) separated Tile
 * indizes and a tileId reference for the end point. The linear case provides
 * compatibility when this structure is rearranged by some editor.
 * 
 *
 */
public class TileLayoutInfo implements ILayoutInfo {

	/**
	 * Changing fields without updating this breaks reading previously stored instances.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Region codes; TileElementHandler maps XML aliases onto "C" and "W".
	 */
	final static public String	NORTH				= "N";

	final static public String	SOUTH				= "S";

	final static public String	EAST				= "E";

	final static public String	WEST				= "W";

	final static public String	CENTER				= "C";

	final static public String	NORTHWEST			= "NW";

	final static public String	NORTHEAST			= "NE";

	final static public String	SOUTHWEST			= "SW";

	final static public String	SOUTHEAST			= "SE";

	final static public String	WESTNORTHWEST		= "WNW";

	final static public String	WESTSOUTHWEST		= "WSW";

	final static public String	EASTNORTHEAST		= "ENE";

	final static public String	EASTSOUTHEAST		= "ESE";

	private boolean				attached			= true;
	
	/**
	 * Defaults: window 0 and no rectangle until set.
	 */
	private int windowId = 0;

	private Rectangle windowRect = null;
	
	private String				tileId				= CENTER;

	/**
	 * Dot-separated child indexes as understood by Tile.lookupTile; null when only the tileId is
	 * used.
	 */
	private String				tilePath;

	/**
	 * Always starts attached; tileId may be null, replacing the CENTER default.
	 */
	public TileLayoutInfo(String tileId) {
		super();
		this.attached = true;
		this.tileId = tileId;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public String getTileId() {
		return tileId;
	}

	public void setTileId(String tileId) {
		this.tileId = tileId;
	}

	public int getWindowId() {
		return windowId;
	}

	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}

	public Rectangle getWindowRect() {
		return windowRect;
	}

	public void setWindowRect(Rectangle windowRect) {
		this.windowRect = windowRect;
	}

	public String getTilePath() {
		return tilePath;
	}

	/**
	 * Supports serialized tile targeting.
	 * 
	 * @param tilePath
	 * 
	 * @see Tile#lookupTile(String)
	 */
	public void setTilePath(String tilePath) {
		this.tilePath = tilePath;
	}
}
