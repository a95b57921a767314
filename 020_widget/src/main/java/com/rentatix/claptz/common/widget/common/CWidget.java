/*
 * Gathers string ids for widgets and for the slots inside them. The class only holds these values
 * and cannot be instantiated. Derived ids are joined at compile time, so code using them inlines
 * the literal and must be recompiled if a value changes.
 */
package com.rentatix.claptz.common.widget.common;

/**
 * Semantic widget ids
 */
public abstract class CWidget {

	/**
	 * Root of the slash-separated ids below; each "/x" suffix names a slot inside the widget it
	 * extends, e.g. ROOT + "/menubar" gives "com.rentatix.widget.root/menubar".
	 */
	public static final String ROOT = "com.rentatix.widget.root";

	/**
	 * Each ROOT_ id is a slot under ROOT, e.g. ROOT_TOOLBAR is "com.rentatix.widget.root/toolbar",
	 * which differs from the standalone TOOLBAR id.
	 */
	public static final String ROOT_MENUBAR = ROOT + "/menubar";

	public static final String ROOT_STATUSBAR = ROOT + "/statusbar";

	public static final String ROOT_TOOLBAR = ROOT + "/toolbar";

	public static final String ROOT_SHORTCUTS = ROOT + "/shortcuts";

	public static final String MENUBAR = "com.rentatix.widget.menubar";

	/**
	 * The menu ids are written out in full rather than built from MENUBAR, so changing MENUBAR
	 * leaves them unchanged; they extend it with a dot, not a slash.
	 */
	public static final String MENUBAR_FILE = "com.rentatix.widget.menubar.file";

	public static final String MENUBAR_EDIT = "com.rentatix.widget.menubar.edit";

	public static final String MENUBAR_VIEW = "com.rentatix.widget.menubar.view";

	public static final String MENUBAR_TOOLS = "com.rentatix.widget.menubar.tools";

	public static final String MENUBAR_EXTRAS = "com.rentatix.widget.menubar.extras";

	public static final String MENUBAR_WINDOWS = "com.rentatix.widget.menubar.windows";

	public static final String MENUBAR_HELP = "com.rentatix.widget.menubar.help";

	/**
	 * Yields "com.rentatix.widget.menubar.help/top".
	 */
	public static final String MENUBAR_HELP_CONTENT = MENUBAR_HELP + "/top";

	public static final String MENUBAR_ADDITIONS = MENUBAR + "/additions";

	public static final String MENUBAR_LEFT = MENUBAR + "/left";

	public static final String MENUBAR_RIGHT = MENUBAR + "/right";

	/**
	 * Each per-menu additions slot appends "/additions" to its menu id, e.g.
	 * "com.rentatix.widget.menubar.file/additions".
	 */
	public static final String MENUBAR_FILE_ADDITIONS = MENUBAR_FILE + "/additions";

	public static final String MENUBAR_EDIT_ADDITIONS = MENUBAR_EDIT + "/additions";

	public static final String MENUBAR_VIEW_ADDITIONS = MENUBAR_VIEW + "/additions";

	public static final String MENUBAR_TOOLS_ADDITIONS = MENUBAR_TOOLS + "/additions";

	public static final String MENUBAR_EXTRAS_ADDITIONS = MENUBAR_EXTRAS + "/additions";

	public static final String MENUBAR_WINDOWS_ADDITIONS = MENUBAR_WINDOWS + "/additions";

	public static final String MENUBAR_HELP_ADDITIONS = MENUBAR_HELP + "/additions";

	public static final String MENUBAR_WINDOWS_LIST = MENUBAR_WINDOWS + "/list";

	public static final String STATUSBAR = "com.rentatix.widget.statusbar";

	public static final String TOOLBAR = "com.rentatix.widget.toolbar";

	public static final String SHORTCUTS = "com.rentatix.widget.shortcuts";

	public static final String CONTRIBUTIONS = "com.rentatix.widget.contributions";

	/**
	 * Uses a dot, giving "com.rentatix.widget.contributions.toolbar", a separate id rather than a
	 * slash slot of CONTRIBUTIONS.
	 */
	public static final String CONTRIBUTIONS_TOOLBAR = CONTRIBUTIONS + ".toolbar";

	public static final String CONTRIBUTIONS_SHORTCUTS = CONTRIBUTIONS + ".shortcuts";

	public static final String CONTRIBUTIONS_POPUP = CONTRIBUTIONS + ".popup";

	/**
	 * The popup slots all hang off CONTRIBUTIONS_POPUP, e.g.
	 * "com.rentatix.widget.contributions.popup/top".
	 */
	public static final String CONTRIBUTIONS_POPUP_TOP = CONTRIBUTIONS_POPUP + "/top";

	public static final String CONTRIBUTIONS_POPUP_ADDITIONS = CONTRIBUTIONS_POPUP + "/additions";

	public static final String CONTRIBUTIONS_POPUP_BOTTOM = CONTRIBUTIONS_POPUP + "/bottom";

	public static final String TRAYMENU = "com.rentatix.widget.application.traymenu";

	/**
	 * Being private, together with the class being abstract, this blocks creating instances or
	 * subclassing from outside this class.
	 */
	private CWidget() {
		super();
	}
}
