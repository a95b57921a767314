/*
 * Holds the string IDs under which the application's built-in UI actions are registered and looked
 * up. They cover document handling, navigation, zoom and sizing, undo and redo, history, and the
 * preferences, about, log and license windows. Callers refer to the constants, so changing a value
 * changes the ID for all of them.
 */
package com.rentatix.application.common;

/**
 * Constants for actions contributed by the application infrastructure to the
 * UI.
 * 
 */
public class CAction {
	/**
	 * Most IDs share the com.rentatix.action.application prefix followed by a lowercase action
	 * name.
	 */
	public static final String ACTION_APPCLOSE = "com.rentatix.action.application.appclose"; //$NON-NLS-1$
	public static final String ACTION_APPEXIT = "com.rentatix.action.application.appexit"; //$NON-NLS-1$
	public static final String ACTION_CLOSE = "com.rentatix.action.application.close"; //$NON-NLS-1$
	public static final String ACTION_CLEARHISTORY = "com.rentatix.action.application.clearhistory"; //$NON-NLS-1$
	public static final String ACTION_DOCUMENTPROPERTIES = "com.rentatix.action.application.documentproperties"; //$NON-NLS-1$
	public static final String ACTION_FIRST = "com.rentatix.action.application.first"; //$NON-NLS-1$
	/**
	 * Unlike most entries, this ID and ACTION_ZOOM omit the action segment, so they do not match
	 * the shared prefix; refer to the constants instead of building IDs from that prefix.
	 */
	public static final String ACTION_GOTO = "com.rentatix.application.goto"; //$NON-NLS-1$
	public static final String ACTION_LAST = "com.rentatix.action.application.last"; //$NON-NLS-1$
	public static final String ACTION_NEXT = "com.rentatix.action.application.next"; //$NON-NLS-1$
	public static final String ACTION_CREATE = "com.rentatix.action.application.create"; //$NON-NLS-1$
	public static final String ACTION_OPEN = "com.rentatix.action.application.open"; //$NON-NLS-1$
	public static final String ACTION_PREVIOUS = "com.rentatix.action.application.previous"; //$NON-NLS-1$
	public static final String ACTION_PRINT = "com.rentatix.action.application.print"; //$NON-NLS-1$
	public static final String ACTION_SAVE = "com.rentatix.action.application.save"; //$NON-NLS-1$
	public static final String ACTION_ACTIVATE = "com.rentatix.action.application.activate"; //$NON-NLS-1$
	public static final String ACTION_SAVEAS = "com.rentatix.action.application.saveas"; //$NON-NLS-1$
	public static final String ACTION_SIZEFITALL = "com.rentatix.action.application.sizefitall"; //$NON-NLS-1$
	public static final String ACTION_SIZEFITWIDTH = "com.rentatix.action.application.sizefitwidth"; //$NON-NLS-1$
	public static final String ACTION_SIZEORIGINAL = "com.rentatix.action.application.sizeoriginal"; //$NON-NLS-1$
	public static final String ACTION_ZOOM = "com.rentatix.application.zoom"; //$NON-NLS-1$
	/**
	 * ZOOMIN and ZOOMOUT keep the usual prefix even though ACTION_ZOOM does not.
	 */
	public static final String ACTION_ZOOMIN = "com.rentatix.action.application.zoomin"; //$NON-NLS-1$
	public static final String ACTION_ZOOMOUT = "com.rentatix.action.application.zoomout"; //$NON-NLS-1$

	public static final String ACTION_UNDO = "com.rentatix.action.application.undo"; //$NON-NLS-1$
	public static final String ACTION_REDO = "com.rentatix.action.application.redo"; //$NON-NLS-1$

	/**
	 * Backward and forward have IDs separate from next and previous, so each pair is handled on
	 * its own.
	 */
	public static final String ACTION_BACKWARD = "com.rentatix.action.application.backward"; //$NON-NLS-1$
	public static final String ACTION_FORWARD = "com.rentatix.action.application.forward"; //$NON-NLS-1$

	public static final String ACTION_OPENPREFERENCES = "com.rentatix.action.application.openpreferences"; //$NON-NLS-1$
	public static final String ACTION_NEWWINDOW = "com.rentatix.action.application.newwindow"; //$NON-NLS-1$
	public static final String ACTION_SHOWABOUT = "com.rentatix.action.application.showabout"; //$NON-NLS-1$
	public static final String ACTION_SHOWINSTRUMENTS = "com.rentatix.action.application.showinstruments"; //$NON-NLS-1$
	public static final String ACTION_SHOWLOG = "com.rentatix.action.application.showlog"; //$NON-NLS-1$
	public static final String ACTION_SHOWLICENSES = "com.rentatix.action.application.showlicenses"; //$NON-NLS-1$

}
