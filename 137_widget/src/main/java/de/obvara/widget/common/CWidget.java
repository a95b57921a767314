/*
 * Constant string ids for widget containers and for named slots inside them. Each slot id is built
 * at compile time by joining a container id, a "/" and a slot name. The class is abstract and has
 * only a private constructor, so it cannot be instantiated or subclassed and serves purely as a
 * holder of constants.
 */
package de.obvara.widget.common;

/**
 * Commonly used (default) widget item ids
 * 
 */
public abstract class CWidget {

	/**
	 * A private constructor together with the abstract modifier keeps this a pure constant holder.
	 */
	private CWidget() {
		super();
	}

	/**
	 * Ids without a "/" name contribution containers; ids of the form "container/name" name a slot
	 * inside that container, for example CONTRIBUTIONS_POPUP_TOP is
	 * "com.rentatix.widget.contributions.popup/top".
	 */
	public static final String CONTRIBUTIONS = "com.rentatix.widget.contributions";

	/**
	 * The popup container has three slots: additions, bottom and top.
	 * CommonWidgetDefinitionDeclarator selects CONTRIBUTIONS_POPUP itself, not one of these slots,
	 * before it opens its condition group.
	 */
	public static final String CONTRIBUTIONS_POPUP = "com.rentatix.widget.contributions.popup";
	public static final String CONTRIBUTIONS_POPUP_ADDITIONS = "com.rentatix.widget.contributions.popup"
			+ "/" + "additions";
	public static final String CONTRIBUTIONS_POPUP_BOTTOM = "com.rentatix.widget.contributions.popup"
			+ "/" + "bottom";
	public static final String CONTRIBUTIONS_POPUP_TOP = "com.rentatix.widget.contributions.popup"
			+ "/" + "top";
	/**
	 * The toolbar and shortcut contribution containers have no slot constants here, and the
	 * declarator selects these plain container ids.
	 */
	public static final String CONTRIBUTIONS_SHORTCUTS = "com.rentatix.widget.contributions.shortcuts";
	public static final String CONTRIBUTIONS_TOOLBAR = "com.rentatix.widget.contributions.toolbar";

	/**
	 * MENUBAR_LEFT and MENUBAR_RIGHT are slots of the menubar itself. The edit, file, help,
	 * extras, windows, tools and view menus are separate containers whose ids extend the menubar
	 * id with a dot, and each of them has its own "additions" slot.
	 */
	public static final String MENUBAR = "com.rentatix.widget.menubar";
	public static final String MENUBAR_ADDITIONS = "com.rentatix.widget.menubar"
			+ "/" + "additions";
	public static final String MENUBAR_EDIT = "com.rentatix.widget.menubar.edit";
	public static final String MENUBAR_EDIT_ADDITIONS = "com.rentatix.widget.menubar.edit"
			+ "/" + "additions";
	public static final String MENUBAR_FILE = "com.rentatix.widget.menubar.file";
	public static final String MENUBAR_FILE_ADDITIONS = "com.rentatix.widget.menubar.file"
			+ "/" + "additions";
	public static final String MENUBAR_HELP = "com.rentatix.widget.menubar.help";
	public static final String MENUBAR_HELP_ADDITIONS = "com.rentatix.widget.menubar.help"
			+ "/" + "additions";
	/**
	 * The slot name here is "top", not "content", so the constant name and the slot it addresses
	 * differ.
	 */
	public static final String MENUBAR_HELP_CONTENT = "com.rentatix.widget.menubar.help"
			+ "/" + "top";
	public static final String MENUBAR_LEFT = "com.rentatix.widget.menubar"
			+ "/" + "left";
	public static final String MENUBAR_RIGHT = "com.rentatix.widget.menubar"
			+ "/" + "right";
	public static final String MENUBAR_EXTRAS = "com.rentatix.widget.menubar.extras";
	public static final String MENUBAR_EXTRAS_ADDITIONS = "com.rentatix.widget.menubar.extras"
			+ "/" + "additions";
	public static final String MENUBAR_WINDOWS = "com.rentatix.widget.menubar.windows";
	public static final String MENUBAR_WINDOWS_ADDITIONS = "com.rentatix.widget.menubar.windows"
			+ "/" + "additions";
	public static final String MENUBAR_WINDOWS_LIST = "com.rentatix.widget.menubar.windows"
			+ "/" + "list";
	public static final String MENUBAR_TOOLS = "com.rentatix.widget.menubar.tools";
	public static final String MENUBAR_TOOLS_ADDITIONS = "com.rentatix.widget.menubar.tools"
			+ "/" + "additions";
	public static final String MENUBAR_VIEW = "com.rentatix.widget.menubar.view";
	public static final String MENUBAR_VIEW_ADDITIONS = "com.rentatix.widget.menubar.view"
			+ "/" + "additions";

	/**
	 * The root slots are menubar, shortcuts, statusbar and toolbar. These are ids such as
	 * ".../root/menubar", which are distinct from the standalone MENUBAR, SHORTCUTS, STATUSBAR and
	 * TOOLBAR container ids declared below.
	 */
	public static final String ROOT = "com.rentatix.widget.root";
	public static final String ROOT_MENUBAR = "com.rentatix.widget.root"
			+ "/" + "menubar";
	public static final String ROOT_SHORTCUTS = "com.rentatix.widget.root"
			+ "/" + "shortcuts";
	public static final String ROOT_STATUSBAR = "com.rentatix.widget.root"
			+ "/" + "statusbar";
	public static final String ROOT_TOOLBAR = "com.rentatix.widget.root"
			+ "/" + "toolbar";

	public static final String SHORTCUTS = "com.rentatix.widget.shortcuts";

	public static final String STATUSBAR = "com.rentatix.widget.statusbar";

	public static final String TOOLBAR = "com.rentatix.widget.toolbar";

	/**
	 * Unlike the other ids, the tray menu id sits under an extra "application" segment.
	 */
	public static final String TRAYMENU = "com.rentatix.widget.application.traymenu";

}
