package com.rentatix.claptz.application.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Supports nested, recursive split panes, composed of a recursive tile/subtile
 * model.
 * 
 * The state property is ignored when the layout of this node is not derived
 * from a split pane.
 * 
 * The weight property denotes the percentage of space covered of the subtile
 * within the parent tile.
 * 
 */
public class Tile {

	final static public int	STATE_NORMAL	= 0;

	final static public int	STATE_MINIMIZED	= 1;

	final static public int	STATE_MAXIMIZED	= 2;

	/** Default. Elements will be laid out from left to right */
	public final static int	ORIENTATION_HORIZONTAL =0;

	/** Elements will be layed out from top to bottom */
	public final static int	ORIENTATION_VERTICAL = 1;

	private String			id;

	/**
	 * Only the values 0 to 2 have names; setStateString maps any unknown text to STATE_NORMAL.
	 */
	private int				state			= STATE_NORMAL;

	/**
	 * setWeight clamps this to at least 10, but setWeightString assigns directly, so parsed values
	 * may be lower or negative.
	 */
	private int				weight			= 100; // percentage of the parent
													// Tile

	private	List	children			= new ArrayList();

	private Tile			parent;

	private int				orientation		= ORIENTATION_HORIZONTAL;

	private Object			impl;

	private boolean			defaultTile		= false;

	private boolean forceVisible = false;
	
	public Tile() {
	}

	public boolean isDefaultTile() {
		return defaultTile;
	}

	/**
	 * Mark this Tile as the default. This is used for lookupTile when an invalid
	 * tile was referenced.
	 * 
	 * @param defaultTile
	 */
	public void setDefaultTile(boolean defaultTile) {
		this.defaultTile = defaultTile;
	}

	public Object getImpl() {
		return impl;
	}

	/**
	 * Associate this tile with an implementation object. Clients may use this
	 * for providing some implementation object.
	 * 
	 * @param impl
	 */
	public void setImpl(Object impl) {
		this.impl = impl;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns the live list; adding through it bypasses addTile, so no parent is set on the new
	 * child.
	 */
	public List getChildren() {
		return children;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public int getState() {
		return state;
	}

	public void setState(int value) {
		this.state = value;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Floor of 10, e.g. 3 becomes 10; there is no upper bound.
	 */
	public void setWeight(int i) {
		if (i < 10){
			i=10;
		}
		this.weight = i;
	}

	/**
	 * Case-insensitive; null or unknown text yields STATE_NORMAL.
	 */
	public void setStateString(String value) {
		if ("min".equalsIgnoreCase(value)) {
			state = STATE_MINIMIZED;
		} else if ("max".equalsIgnoreCase(value)) {
			state = STATE_MAXIMIZED;
		} else {
			state = STATE_NORMAL;
		}
	}

	/**
	 * Accepts short and long forms in any case; anything else, including null, becomes horizontal.
	 */
	public void setOrientationString(String value) {
		if ("hor".equalsIgnoreCase(value)) {
			orientation = ORIENTATION_HORIZONTAL;
		} else if ("horizontal".equalsIgnoreCase(value)) {
			orientation = ORIENTATION_HORIZONTAL;
		} else if ("vert".equalsIgnoreCase(value)) {
			orientation = ORIENTATION_VERTICAL;
		} else if ("vertical".equalsIgnoreCase(value)) {
			orientation = ORIENTATION_VERTICAL;
		} else {
			orientation = ORIENTATION_HORIZONTAL;
		}
	}

	public String getOrientationString() {
		if (ORIENTATION_HORIZONTAL == orientation ){
			return "horizontal";			
		}
		
		if (ORIENTATION_VERTICAL ==orientation){
			return "vertical";
		}
		return "horizontal";	
	}

	public String getStateString() {
		if (STATE_MAXIMIZED == state ){
			return "max";			
		}
		if (STATE_MINIMIZED==state){
			return "min";
		}
		return "normal";	
	}
	
	/**
	 * A null or non-numeric value gives 100; no minimum clamp is applied here.
	 */
	public void setWeightString(String value) {
		try {
			weight = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			weight = 100;
		}
	}

	/**
	 * Sets the parent link but does not remove the tile from any earlier parent.
	 */
	public void addTile(Tile tile) {
		tile.setParent(this);
		children.add(tile);
	}

	public boolean isComposite() {
		return !children.isEmpty();
	}

	/**
	 * Lookup a tile based on it's path. This path may be given pointwise as a
	 * path like placeholder.0.1.2 or as a plain node name like content. The
	 * lookup order is
	 * <ol>
	 * <li>treat as path</li>
	 * <li>treat as plain name</li>
	 * <li>search for a node marked as default</li>
	 * </ol>
	 */
	public Tile lookupTile(String path) {
		// An empty path resolves to this tile itself.
		if ((path == null) || "".equals(path)) {
			return this;
		}
		Tile tile = lookupTileByPath(path);
		if (tile == null) {
			tile = lookupTileByName(path);
		}
		if (tile == null) {
			tile = lookupDefault();
		}
		return tile;
	}

	/**
	 * "0.1" resolves child 0, then looks up "1" from there through lookupTile, so later segments
	 * may fall back to name or default lookup.
	 */
	protected Tile lookupTileByPath(String path) {
		int pos = path.indexOf('.');
		// A leading dot (pos 0) is not treated as a separator; the whole string goes to segment
		// lookup.
		if (pos > 0) {
			String child = path.substring(0, pos);
			String remainder = path.substring(pos + 1);
			Tile childTile = lookupTileBySegment(child);
			if (childTile == null) {
				return null;
			}
			return childTile.lookupTile(remainder);
		} else {
			return lookupTileBySegment(path);
		}
	}

	protected Tile lookupTileBySegment(String segment) {
		try {
			return lookupTileByIndex(segment);
		} catch (NumberFormatException e) {
			// A non-numeric segment means "not a path", letting lookupTile try the name instead.
			return null;
		}
	}

	/**
	 * Depth-first, pre-order: the first match in child order wins.
	 */
	protected Tile lookupTileByName(String name) {
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			Tile tile = (Tile) iterator.next();
			if (name.equals(tile.getId())) {
				return tile;
			}
			Tile result = tile.lookupTileByName(name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	protected Tile lookupDefault() {
		for (Iterator iterator = getChildren().iterator(); iterator.hasNext();) {
			Tile tile = (Tile) iterator.next();
			if (tile.isDefaultTile()) {
				return tile;
			}
			Tile result = tile.lookupDefault();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * An out-of-range index, e.g. 5 with 2 children, falls back to child 0; a leaf tile returns
	 * null.
	 */
	protected Tile lookupTileByIndex(String segment) {
		int index = Integer.parseInt(segment);
		if (getChildren().isEmpty()) {
			return null;
		}
		if (index < 0 || index >= getChildren().size()) {
			index = 0; // fall back to the first child
		}
		return (Tile) getChildren().get(index);
	}

	/**
	 * Extra weights or extra children are ignored; each value goes through the minimum of 10.
	 */
	public void setWeights(int[] weights) {
		for (int i = 0; i < weights.length && i < children.size(); i++) {
			((Tile) children.get(i)).setWeight(weights[i]);
		}
	}

	public int[] getWeights() {
		int[] weights = new int[children.size()];
		for (int i = 0; i < children.size(); i++) {
			weights[i] = ((Tile) children.get(i)).getWeight();
		}
		return weights;
	}

	public Tile getParent() {
		return parent;
	}

	public void setParent(Tile parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(id);
		if (!children.isEmpty()) {
			buffer.append("[");
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				Tile child = (Tile) iterator.next();
				buffer.append(child);
				if (iterator.hasNext()) {
					buffer.append(", ");
				}
			}
			buffer.append("]");
		}
		return buffer.toString();
	}

	public boolean isForceVisible() {
		return forceVisible;
	}

	/**
	 * Force this tile to be visible.
	 * 
	 * @param forceVisible
	 */
	public void setForceVisible(boolean forceVisible) {
		this.forceVisible = forceVisible;
	}
}
