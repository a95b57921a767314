package com.rentatix.application.common;

/**
 * Holds only constant IDs and cannot be instantiated. An ID of the form "base/segment" names a
 * contribution point inside the widget definition "base", the same form AboutDialog uses to look
 * up its content regions. Derived IDs are built by concatenation, so changing a base ID also
 * changes every point under it. For example, MENUBAR_HELP_CONTENT becomes
 * "com.rentatix.widget.menubar.help/top" and MENUBAR_HELP_ADDITIONS becomes
 * "com.rentatix.widget.menubar.help/additions". The ROOT_* entries point into the root definition,
 * while STATUSBAR, TOOLBAR and SHORTCUTS are independent top-level IDs; keep both forms in step
 * when you restructure.
 */
@SuppressWarnings("nls")
public abstract class CWidget {

	/**
	 * An application contribute point for generic contributions
	 */
	public static final String CONTRIBUTIONS = "com.rentatix.widget.contributions";

	/**
	 * An application contribute point for contributions in popup menu
	 */
	public static final String CONTRIBUTIONS_POPUP = "com.rentatix.widget.contributions.popup";

	/**
	 * An application contribute point in popup for additions
	 */
	public static final String CONTRIBUTIONS_POPUP_ADDITIONS = CONTRIBUTIONS_POPUP
			+ "/additions";

	/**
	 * An application contribute point in popup for dynamic bottom items
	 */
	public static final String CONTRIBUTIONS_POPUP_BOTTOM = CONTRIBUTIONS_POPUP
			+ "/bottom";

	/**
	 * An application contribute point in popup for dynamic top items
	 */
	public static final String CONTRIBUTIONS_POPUP_TOP = CONTRIBUTIONS_POPUP
			+ "/top";

	/**
	 * A shortcut collection for contributed shortcuts.
	 */
	public static final String CONTRIBUTIONS_SHORTCUTS = "com.rentatix.widget.contributions.shortcuts";

	/**
	 * A toolbar item collection for contributed toolbar items.
	 */
	public static final String CONTRIBUTIONS_TOOLBAR = "com.rentatix.widget.contributions.toolbar";

	/**
	 * An Application's MenuBar
	 */
	public static final String MENUBAR = "com.rentatix.widget.menubar";

	/**
	 * An application contribute point in menubar for additions
	 */
	public static final String MENUBAR_ADDITIONS = MENUBAR + "/additions";

	/**
	 * An Application's Edit Menu
	 */
	public static final String MENUBAR_EDIT = "com.rentatix.widget.menubar.edit";

	/**
	 * An application contribute point in edit menu for additions
	 */
	public static final String MENUBAR_EDIT_ADDITIONS = MENUBAR_EDIT
			+ "/additions";

	/**
	 * An Application's Extras Menu
	 */
	public static final String MENUBAR_EXTRAS = "com.rentatix.widget.menubar.extras";

	/**
	 * An application contribute point in extras menu for additions
	 */
	public static final String MENUBAR_EXTRAS_ADDITIONS = MENUBAR_EXTRAS
			+ "/additions";

	/**
	 * An Application's File Menu
	 */
	public static final String MENUBAR_FILE = "com.rentatix.widget.menubar.file";

	/**
	 * An application contribute point in file menu for additions
	 */
	public static final String MENUBAR_FILE_ADDITIONS = MENUBAR_FILE
			+ "/additions";

	/**
	 * An Application's Help Menu
	 */
	public static final String MENUBAR_HELP = "com.rentatix.widget.menubar.help";

	/**
	 * An application contribute point in help menu for additions
	 */
	public static final String MENUBAR_HELP_ADDITIONS = MENUBAR_HELP
			+ "/additions";

	/**
	 * An application contribute point in help menu for content (on top)
	 */
	public static final String MENUBAR_HELP_CONTENT = MENUBAR_HELP + "/top";

	/**
	 * An application contribute point in menubar on the left
	 */
	public static final String MENUBAR_LEFT = MENUBAR + "/left";

	/**
	 * An application contribute point in menubar on the right
	 */
	public static final String MENUBAR_RIGHT = MENUBAR + "/right";

	/**
	 * An Application's Tools Menu
	 */
	public static final String MENUBAR_TOOLS = "com.rentatix.widget.menubar.tools";

	/**
	 * An application contribute point in tools menu for additions
	 */
	public static final String MENUBAR_TOOLS_ADDITIONS = MENUBAR_TOOLS
			+ "/additions";

	/**
	 * An Application's View Menu
	 */
	public static final String MENUBAR_VIEW = "com.rentatix.widget.menubar.view";

	/**
	 * An application contribute point in view menu for additions
	 */
	public static final String MENUBAR_VIEW_ADDITIONS = MENUBAR_VIEW
			+ "/additions";

	/**
	 * An Application's Windows Menu
	 */
	public static final String MENUBAR_WINDOWS = "com.rentatix.widget.menubar.windows";

	/**
	 * An application contribute point in windows menu for additions
	 */
	public static final String MENUBAR_WINDOWS_ADDITIONS = MENUBAR_WINDOWS
			+ "/additions";

	/**
	 * An application contribute point in windows menu for the windowlist
	 */
	public static final String MENUBAR_WINDOWS_LIST = MENUBAR_WINDOWS + "/list";

	/**
	 * The root window with all widget associations
	 */
	public static final String ROOT = "com.rentatix.widget.root";
	/**
	 * The Application's MenuBar
	 */
	public static final String ROOT_MENUBAR = ROOT + "/menubar";
	/**
	 * The Application's Shortcuts
	 */
	public static final String ROOT_SHORTCUTS = ROOT + "/shortcuts";
	/**
	 * The Application's status bar
	 */
	public static final String ROOT_STATUSBAR = ROOT + "/statusbar";
	/**
	 * The shell's Toolbar
	 */
	public static final String ROOT_TOOLBAR = ROOT + "/toolbar";
	/**
	 * The Application's Shortcuts
	 */
	public static final String SHORTCUTS = "com.rentatix.widget.shortcuts";
	/**
	 * The shell's status bar
	 */
	public static final String STATUSBAR = "com.rentatix.widget.statusbar";
	/**
	 * The shell's Toolbar
	 */
	public static final String TOOLBAR = "com.rentatix.widget.toolbar";
	/**
	 * The Application's traymenu
	 */
	public static final String TRAYMENU = "com.rentatix.widget.application.traymenu";

	/**
	 * Private so that no instance is ever created; together with the abstract modifier this stops
	 * subclassing from outside the class.
	 */
	private CWidget() {
		super();
	}

}
