package com.rentatix.claptz.application.ui;

/**
 * For elements supporting Tile based drag&drop, this can be used as a marker
 * interface.
 * 
 */
public interface IDropSupport {
	/**
	 * May be implemented to expose the target that listeners are registered on.
	 */
	public IDropTarget getDropTarget();
}
