/*
 * Builds and runs the SWT shell for an interactive application window: a menubar, a toolbar, a
 * tiled client area of tab folders and a status bar, each built from registered widget definitions
 * and switched on by preferences. createComponent reads the colour triples and the tile model that
 * preferencesRestore fills in, so preferencesRestore has to run first. The tree of Tile objects is
 * turned into nested Composites and SashForms only when a tile is first needed, and each leaf tile
 * holds one CTabFolder that gets a tab for every processor placed in it. Shell events and
 * processor lifecycle callbacks from the superclass lead to the gui* methods, which create,
 * select, highlight, maximize or dispose tabs. Sash weights and maximized state are copied back
 * into the tile model and saved as XML by preferencesStore.
 */
package com.rentatix.application.interactive;

import com.rentatix.application.common.CommonApplication;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.application.ui.DropTargetAdapter;
import com.rentatix.claptz.application.ui.DropTargetEvent;
import com.rentatix.claptz.application.ui.IDropSupport;
import com.rentatix.claptz.application.ui.IDropTarget;
import com.rentatix.claptz.application.ui.IDropTargetListener;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.Tile;
import com.rentatix.claptz.application.ui.TileHandler;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.TileSerializer;
import com.rentatix.claptz.application.ui.swt.dnd.SWTDropTarget;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemSupport;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.location.LocationManager;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.swt.control.ShortcutManager;
import de.obvara.swt.paint.BusyIndicator;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.string.Converter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.viewer.model.ITransformationSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IDropSupport through the drop target it attaches to the shell. It implements
 * IWidgetItemSupport by owning widgetItem, the parent item under which the menubar, shortcuts,
 * toolbar and status bar widgets are built.
 */
public class SWTApplicationWindow extends InteractiveApplicationWindow
		implements IDropSupport, IWidgetItemSupport {

	/**
	 * Walks from the given control up through its parents until one carries this window under
	 * ATTR_APPLICATIONWINDOW. createComponent tags the shell, so any control inside the shell
	 * resolves to its window. Returns null for a null control or when no ancestor is tagged.
	 */
	public static IApplicationWindow getApplicationWindow(Control control) {
		Control dataControl = control;
		if (dataControl == null) {
			return null;
		}
		IApplicationWindow applicationWindow = (IApplicationWindow) dataControl
				.getData(ATTR_APPLICATIONWINDOW);
		while ((applicationWindow == null) && (dataControl.getParent() != null)) {
			dataControl = dataControl.getParent();
			applicationWindow = (IApplicationWindow) dataControl
					.getData(ATTR_APPLICATIONWINDOW);
		}
		return applicationWindow;
	}

	/**
	 * Counterpart of getApplicationWindow. It stores the window as keyed data on the control, and
	 * the lookup walks up to find it.
	 */
	public static void setApplicationWindow(Control control,
			IApplicationWindow applicationWindow) {
		control.setData(ATTR_APPLICATIONWINDOW, applicationWindow);
	}

	private static final String ATTR_APPLICATIONWINDOW = "applicationWindow";

	/**
	 * Key of the processor attribute that holds the processor's CTabItem. createTabItem sets it,
	 * the content-dispose listener clears it, and getTabItem and onProcessorStopped read it.
	 */
	protected static final String ATTR_TABITEM = "tabItem";

	public static final String ATTR_TILENAME = "com.rentatix.application.tileName";

	/**
	 * Message bundle that supplies the labels of the tab context menu.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by every window of this class. createTileModel creates it on first use and reuses it
	 * for each later parse.
	 */
	private static SAXParser parser;

	public static final String PREF_COLORDESELECTEDFROM = "colorDeselectedFrom";
	public static final String PREF_COLORDESELECTEDTO = "colorDeselectedTo";
	public static final String PREF_COLORSELECTEDFROM = "colorSelectedFrom";
	public static final String PREF_COLORSELECTEDTO = "colorSelectedTo";
	public static final String PREF_SHOWMENUBAR = "showMenubar";
	public static final String PREF_SHOWSTATUSBAR = "showStatusbar";
	public static final String PREF_SHOWTOOLBAR = "showToolbar";

	/**
	 * Preference key under which the XML form of the tile layout is stored.
	 */
	public static final String PREF_TILE = "tile.2.1";

	/**
	 * Static, so only the first window that runs createShortcuts builds the shortcut widgets on
	 * the Display. Every later window returns early.
	 */
	private static ShortcutManager shortcutManager;

	/**
	 * FormLayout composite between the toolbar and the status bar. The root tile's container is
	 * created inside it, and guiRestoreAll and guiUpdateTabItems start from it.
	 */
	private Composite clientArea;
	/**
	 * Ends of the gradient painted behind selected tabs. The deselected pair marks folders that do
	 * not hold the active view part. createComponent builds all four from the int triples below.
	 */
	private Color colorDeselectedFrom;
	private Color colorDeselectedTo;

	private Color colorSelectedFrom;
	private Color colorSelectedTo;

	/**
	 * RGB triples read in preferencesRestore. That method replaces any value that is not exactly
	 * three numbers, so createComponent can index 0 to 2 without checks.
	 */
	private int[] colorValuesDeselectedFrom;
	private int[] colorValuesDeselectedTo;

	private int[] colorValuesSelectedFrom;
	private int[] colorValuesSelectedTo;

	/**
	 * Window component that wraps clientArea. It stays null until createComponent, and hasGUI and
	 * guiUpdate use that null as "no GUI yet".
	 */
	private IComponent component;

	private IDropTarget dropTarget;

	/**
	 * One listener shared by the shell's drop target and by the drop target of every view part
	 * that supports drops. Dropped text or file names are passed to cmdOpen later on the UI queue,
	 * never inside the drop callback.
	 */
	private final IDropTargetListener listenerDrop = new DropTargetAdapter() {

		// Changes only a DROP_DEFAULT proposal. If the source allows copying, the operation
		// becomes a copy; otherwise the drop is refused. For example, operations COPY|MOVE with
		// detail DEFAULT gives COPY, and MOVE alone with detail DEFAULT gives NONE. An operation
		// the user picked explicitly is left unchanged.
		protected void doAcceptCopy(DropTargetEvent event) {
			if (event.getDetail() == DND.DROP_DEFAULT) {
				if ((event.getOperations() & DND.DROP_COPY) != 0) {
					event.setDetail(DND.DROP_COPY);
				} else {
					event.setDetail(DND.DROP_NONE);
				}
			}
		}

		@Override
		public void dragEnter(DropTargetEvent event) {
			doAcceptCopy(event);
		}

		@Override
		public void dragOperationChanged(DropTargetEvent event) {
			doAcceptCopy(event);
		}

		@Override
		public void drop(DropTargetEvent event) {
			// The whole dropped text is used as one file name to open.
			if (TextTransfer.getInstance().isSupportedType(
					(TransferData) event.getCurrentDataType())) {
				final String filename = ((String) event.getData());
				// Opening is deferred so the drop callback returns first and does not load
				// documents while the drag-and-drop session is still running.
				Toolkit.get().invokeLater(new Runnable() {

					public void run() {
						cmdOpen(filename);
					}
				});
			}
			if (FileTransfer.getInstance().isSupportedType(
					(TransferData) event.getCurrentDataType())) {
				String[] all = (String[]) event.getData();
				// On Linux a null file list is reported once and replaced by an empty array, so
				// the deferred loop opens nothing.
				if (SystemTools.isLinux() && (all == null)) {
					Reporter.get().reportError("Error",
							"Cannot drop files from network drives.", null,
							0);
					all = new String[] {};
				}
				final String[] finalAll = all;
				Toolkit.get().invokeLater(new Runnable() {

					public void run() {
						for (int i = 0; i < finalAll.length; i++) {
							String filename = finalAll[i];
							cmdOpen(filename);
						}
					}
				});
			}
			// The reported operation is always set to copy at the end, whatever type was handled.
			event.setDetail(DND.DROP_COPY);
		}

		@Override
		public void dropAccept(DropTargetEvent event) {
			// Switches the current type to the first offered type that FileTransfer supports. If
			// none matches, the type chosen by the platform stays.
			for (int i = 0; i < event.getDataTypes().length; i++) {
				if (FileTransfer.getInstance().isSupportedType(
						(TransferData) event.getDataTypes()[i])) {
					event.setCurrentDataType(event.getDataTypes()[i]);
					break;
				}
			}
		}

		@Override
		public List<Transfer> getTransferTypes() {
			// The order here is the order of the transfer types registered with the drop target:
			// text first, then files.
			List<Transfer> result = new ArrayList<Transfer>();
			result.add(TextTransfer.getInstance());
			result.add(FileTransfer.getInstance());
			return result;
		}
	};

	/**
	 * Folder of tile "C", created by createClientArea. The tab dispose listener compares against
	 * it to decide whether closing the last tab should minimize the shell.
	 */
	private CTabFolder mainFolder;

	/**
	 * The three show flags are read only while createFromConfig builds the window, so changing
	 * them later has no effect on a shell that already exists.
	 */
	private boolean showMenubar = true;

	private boolean showStatusbar = true;

	private boolean showToolbar = true;

	private Shell shell;

	/**
	 * One-column GridLayout holding the toolbar, client area and status bar, stacked in the order
	 * they are created.
	 */
	private Composite rootContainer;

	/**
	 * Root of the tile model. preferencesRestore replaces it, and getTileModel looks tiles up by
	 * id from here.
	 */
	private Tile tile = null;

	private IWidgetItem toolbarWidget;

	/**
	 * Built bars attach to this item, and guiUpdateWidgets refreshes every one of them through
	 * touchAll.
	 */
	private final WidgetItem widgetItem = new WidgetItem(null, null, null);

	public SWTApplicationWindow(InteractiveApplication application) {
		super(application);
	}

	/**
	 * The shell is checked twice, once before scheduling and once inside the runnable, because it
	 * can be disposed between the two.
	 */
	@Override
	protected void basicActivate() {
		super.basicActivate();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeUpdate(new Runnable() {

			public void run() {
				if ((shell == null) || shell.isDisposed()) {
					return;
				}
				shell.forceActive();
			}
		});
	}

	@Override
	protected void basicMaximize() {
		super.basicMaximize();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeUpdate(new Runnable() {

			public void run() {
				if ((shell == null) || shell.isDisposed()) {
					return;
				}
				// Clearing the minimized flag first lets an iconified window come back directly as
				// maximized.
				shell.setMinimized(false);
				shell.setMaximized(true);
			}
		});
	}

	/**
	 * Mirrors basicMaximize: the maximized flag is cleared before minimizing.
	 */
	@Override
	protected void basicMinimize() {
		super.basicMinimize();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeUpdate(new Runnable() {

			public void run() {
				if ((shell == null) || shell.isDisposed()) {
					return;
				}
				shell.setMaximized(false);
				shell.setMinimized(true);
			}
		});
	}

	/**
	 * Clears both flags so the shell returns to its normal bounds.
	 */
	@Override
	protected void basicRestore() {
		super.basicRestore();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeUpdate(new Runnable() {

			public void run() {
				if ((shell == null) || shell.isDisposed()) {
					return;
				}
				shell.setMinimized(false);
				shell.setMaximized(false);
			}
		});
	}

	/**
	 * Redraw is turned off while the superclass stops, so the views being torn down do not repaint
	 * the shell at every step. Then the drop listener is removed, the drop target is disposed, and
	 * finally the shell is disposed. dropTarget is used without a null check, so this expects
	 * createComponent to have run.
	 */
	@Override
	protected void basicStop() {
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				if ((shell != null) && !shell.isDisposed()) {
					shell.setRedraw(false);
				}
				SWTApplicationWindow.super.basicStop();
				dropTarget.removeDropTargetListener(listenerDrop);
				dropTarget.dispose();
				if ((shell != null) && !shell.isDisposed()) {
					shell.setRedraw(true);
					shell.dispose();
				}
			}
		});
	}

	/**
	 * Shows a hidden shell and un-minimizes it. It does not change a maximized state.
	 */
	@Override
	protected void basicWakeUp() {
		super.basicWakeUp();
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		Toolkit.get().invokeUpdate(new Runnable() {

			public void run() {
				if ((shell == null) || shell.isDisposed()) {
					return;
				}
				if (!shell.isVisible()) {

					shell.setVisible(true);
				}
				if (shell.getMinimized()) {
					shell.setMinimized(false);
				}
			}
		});
	}

	/**
	 * Called between createToolbar and createStatusbar, so the grid places the client area in the
	 * middle and it takes all spare space. Asking for the "C" folder here creates the centre
	 * tile's containers and folder right away, while all other tiles wait for their first tab.
	 */
	protected void createClientArea() {
		clientArea = new Composite(rootContainer, SWT.NONE);
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, false);
		layout.spacing = 0;
		clientArea.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		clientArea.setLayoutData(layoutData);
		mainFolder = getTileFolder("C");
	}

	/**
	 * The order of steps matters: the shell is tagged and listeners are added, the colours are
	 * made from the triples preferencesRestore set, and the bars and client area are built. Only
	 * after that are the drop target and the window component attached, the watchdog started and a
	 * first redraw asked for.
	 */
	@Override
	public void createComponent(IComponent parentComponent) {
		shell = SWTStageTools.getShell(parentComponent);
		setApplicationWindow(shell, this);
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellActivated(ShellEvent e) {
				basicActivate();
			}

			@Override
			public void shellClosed(ShellEvent e) {
				// The close is always vetoed here. The window stops itself only if stopRequested
				// agrees, and the shell is then disposed by basicStop, not by SWT's default close.
				if (stopRequested(new HashSet())) {
					stop();
				}
				e.doit = false;
			}

			// Records whether the shell came back maximized or normal, so the saved state matches
			// what is on screen.
			@Override
			public void shellDeiconified(ShellEvent e) {
				basicActivate();
				if (shell.getMaximized()) {
					setLastShellState("max");
				} else {
					setLastShellState("normal");
				}
			}

			@Override
			public void shellIconified(ShellEvent e) {
				super.shellIconified(e);
				setLastShellState("min");
			}
		});
		shell.addControlListener(new ControlListener() {

			// Each move records the new bounds as an AWT rectangle for the application's saved
			// window position.
			public void controlMoved(ControlEvent e) {
				Rectangle bounds = shell.getBounds();
				setLastShellRect(new java.awt.Rectangle(bounds.x, bounds.y,
						bounds.width, bounds.height));
			}

			public void controlResized(ControlEvent e) {
				// While the shell is maximized only the state is recorded. This keeps the last
				// rectangle at the normal, un-maximized bounds to restore later.
				if (shell.getMaximized()) {
					setLastShellState("max");
				} else {
					Rectangle bounds = shell.getBounds();
					setLastShellRect(new java.awt.Rectangle(bounds.x, bounds.y,
							bounds.width, bounds.height));
					setLastShellState("normal");
				}
			}
		});
		SWTTools.configureShell(shell);
		shell.setLayout(new FillLayout());
		colorSelectedFrom = new Color(getDisplay(),
				colorValuesSelectedFrom[0], colorValuesSelectedFrom[1],
				colorValuesSelectedFrom[2]);
		colorSelectedTo = new Color(getDisplay(), colorValuesSelectedTo[0],
				colorValuesSelectedTo[1], colorValuesSelectedTo[2]);
		colorDeselectedFrom = new Color(getDisplay(),
				colorValuesDeselectedFrom[0], colorValuesDeselectedFrom[1],
				colorValuesDeselectedFrom[2]);
		colorDeselectedTo = new Color(getDisplay(), colorValuesDeselectedTo[0],
				colorValuesDeselectedTo[1], colorValuesDeselectedTo[2]);
		// The busy indicator is drawn in the same colour as the end of the selected-tab gradient.
		BusyIndicator.setDefaultColor(colorSelectedTo);
		createFromConfig();
		// File and text drops anywhere on the shell go to listenerDrop.
		dropTarget = new SWTDropTarget(this, shell);
		dropTarget.addDropTargetListener(listenerDrop);
		setComponent(new SWTApplicationWindowComponent(this, clientArea));
		createWatchdog();
		getComponent().redraw();
	}

	/**
	 * The menubar is attached to the shell itself, before the root container exists. The rest is
	 * added to the root grid top to bottom as toolbar, client area, status bar.
	 */
	protected void createFromConfig() {
		createShortcuts();
		createMenubar();
		rootContainer = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		rootContainer.setLayout(layout);
		createToolbar();
		createClientArea();
		createStatusbar();
	}

	/**
	 * Skipped when showMenubar is false. Otherwise the registered menubar definition is built on
	 * the shell under widgetItem.
	 */
	protected void createMenubar() {
		if (!showMenubar) {
			return;
		}
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("com.rentatix.widget.menubar");
		WidgetTools.build(widgetItem, shell, widgetDefinition, null);
	}

	/**
	 * Shortcuts are built on the Display rather than on a shell, and the static manager ensures
	 * that happens only once for the whole class.
	 */
	protected void createShortcuts() {
		if (shortcutManager != null) {
			return;
		}
		shortcutManager = new ShortcutManager(getDisplay());
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("com.rentatix.widget.shortcuts");
		WidgetTools.build(widgetItem, getDisplay(), widgetDefinition, null);
	}

	/**
	 * The status bar fills the width at the bottom and does not grow vertically. When its height
	 * changes, the root container is laid out again so the client area shrinks or grows to match.
	 */
	protected void createStatusbar() {
		if (!showStatusbar) {
			return;
		}
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("com.rentatix.widget.statusbar");
		Composite container = new Composite(rootContainer, SWT.NONE);
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		Control statusbar = (Control) WidgetTools.build(widgetItem,
				container, widgetDefinition, null).getImpl();
		statusbar.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				rootContainer.layout();
			}
		});
	}

	/**
	 * Finds the tile named by the view part's layout info and places a new tab in its folder. It
	 * returns null when no tile has that id or the view part fails to build. The tab keeps the
	 * view part as data and is stored back on the processor under ATTR_TABITEM, so tab and
	 * processor can each find the other.
	 */
	protected CTabItem createTabItem(final IProcessor processor) {
		IViewPart viewPart = (IViewPart) processor;
		String requestedTile = getTileId(viewPart);
		final CTabFolder tabFolder = getTileFolder(requestedTile);
		if (tabFolder == null) {
			return null;
		}
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		String label = viewPart.getLabel();
		tabItem.setText(label == null ? "unknown" : label);
		Image image = SWTTools.getImage(viewPart.getIconName(),
				processor.getClass(), processor.getClass().getClassLoader(),
				EnumIconSize.SMALL, getDisplay(), true);
		if (image != null) {
			tabItem.setImage(image);
		}
		tabItem.setToolTipText(viewPart.getTip());
		tabItem.setData(viewPart);
		tabItem.setShowClose(viewPart.isCloseAvailable());
		processor.setAttribute(ATTR_TABITEM, tabItem);
		Composite inner = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		inner.setLayout(layout);
		tabItem.setControl(inner);
		// Activating the tab content activates the processor, so clicking inside a view makes it
		// the active one.
		if (processor instanceof IActivateDeactivate) {
			inner.addListener(SWT.Activate, new Listener() {

				public void handleEvent(Event event) {
					((IActivateDeactivate) processor).activate();
				}
			});
		}
		// When the tab goes away, its tile is offered to disposeTileImpl if the folder holds no
		// items. The shell is minimized when the main folder has emptied, the application is not
		// shutting down and it is set to minimize when empty.
		tabItem.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {
				CTabItem dataTabItem = tabItem;
				CTabFolder parent = dataTabItem.getParent();
				if (parent.getItems().length == 0) {
					disposeTileImpl(getTileModel(requestedTile));
				}
				if ((parent == mainFolder)
						&& (mainFolder.getItemCount() == 0)
						&& !getApplication().isShuttingDown()
						&& getApplication().isMinimizeWhenEmpty()) {
					guiMinimizeShell();
				}
			}
		});
		// The view part's control must exist before the dispose listener below can be attached to
		// it. Disposing that control disposes the tab and its content too, unless the tab was
		// already disposed first.
		try {
			viewPart.createComponent(new SWTComponent(inner));
			WidgetContributionTools.armProcessor(processor);
			inner.layout(true);
			((Control) viewPart.getComponent().getImpl()).addListener(
					SWT.Dispose, new Listener() {

						public void handleEvent(Event event) {
							if (tabItem.isDisposed()) {
								return;
							}
							// The links between tab and processor are cleared before disposal, so
							// nothing reaches the view part through a dead tab.
							tabItem.setData(null);
							processor.setAttribute(ATTR_TABITEM, null);
							tabItem.getControl().dispose();
							tabItem.dispose();
						}
					});
			// View parts with their own drop target get the shared drop listener, so dropping onto
			// a view opens files the same way as dropping onto the shell.
			if (viewPart instanceof IDropSupport) {
				IDropSupport dropSupport = (IDropSupport) viewPart;
				dropSupport.getDropTarget().addDropTargetListener(listenerDrop);
			}
			return tabItem;
		} catch (Throwable e) {
			// On any failure the half-built content is replaced by a label showing the internal
			// error message. The error is reported and the method returns null.
			inner.dispose();
			Label label2 = new Label(tabFolder, SWT.NONE);
			tabItem.setControl(label2);
			String title = CommonMessages.InternalErrorTitle.getString();
			String msg = CommonMessages.InternalError.getString();
			label2.setText(msg);
			Reporter.get().reportError(title, msg, e, 0);
		}
		return null;
	}

	/**
	 * Puts a CTabFolder across the whole of the tile's container using 0–100% form attachments. It
	 * returns null when the tile has no container yet.
	 */
	protected CTabFolder createTileFolder(Tile lTile) {
		Composite container = (Composite) lTile.getImpl();
		if (container == null) {
			return null;
		}
		final CTabFolder folder = new CTabFolder(container, SWT.TOP
				| SWT.BORDER);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0);
		formData.bottom = new FormAttachment(100);
		folder.setLayoutData(formData);
		folder.setSimple(false);
		folder.setUnselectedCloseVisible(true);
		folder.setMinimumCharacters(20);
		folder.setMaximizeVisible(true);
		folder.setMRUVisible(true);
		// New folders start with the deselected gradient, which changes to red/yellow (hard break
		// at 80%) only through guiHighlightOn and guiHighlightOff.
		folder.setSelectionBackground(new Color[] { colorDeselectedFrom,
				colorDeselectedTo }, new int[] { 80 }, true);
		folder.addCTabFolder2Listener(new CTabFolder2Adapter() {

			// Closing a tab asks its processor first. The default close is always vetoed, and the
			// tab is disposed only if the processor agreed to stop. A tab without data closes the
			// default way.
			@Override
			public void close(CTabFolderEvent event) {
				final IProcessor processor = (IProcessor) event.item.getData();
				if (processor != null) {
					if (processor.stopRequested(new HashSet())) {
						processor.stop();
						if (!event.item.isDisposed()) {
							event.item.dispose();
						}
					}
					event.doit = false;
				}
			}

			@Override
			public void maximize(CTabFolderEvent event) {
				guiMaximizeControl(folder);
			}

			@Override
			public void restore(CTabFolderEvent event) {
				guiRestoreControl(folder);
			}
		});
		folder.addMouseListener(new MouseAdapter() {

			// A double click switches the folder between maximized and restored.
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (folder.getMaximized()) {
					guiRestoreControl(folder);
				} else {
					guiMaximizeControl(folder);
				}
			}

			// Pressing the mouse on the folder activates the processor of the tab that is
			// selected, even when the click does not change the selection.
			@Override
			public void mouseDown(MouseEvent e) {
				CTabItem item = folder.getSelection();
				if (item == null) {
					return;
				}
				IProcessor processor = (IProcessor) item.getData();
				if (processor instanceof IActivateDeactivate) {
					((IActivateDeactivate) processor).activate();
				}
			}
		});
		folder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				IProcessor processor = (IProcessor) e.item.getData();
				if (processor instanceof IActivateDeactivate) {
					((IActivateDeactivate) processor).activate();
				}
			}
		});
		// One placeholder item is added when the menu is created. Each time the menu opens, all
		// items are disposed and rebuilt for the tab under the cursor. If the cursor is not over a
		// tab, the menu stays empty.
		final Menu menu = new Menu(folder);
		folder.setMenu(menu);
		new MenuItem(menu, SWT.PUSH);
		menu.addMenuListener(new MenuListener() {

			public void menuHidden(MenuEvent e) {
				// nothing to do
			}

			public void menuShown(MenuEvent e) {
				// remove old menu items
				MenuItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose();
				}
				Point location = folder.toControl(e.display.getCursorLocation());
				CTabItem item = folder.getItem(location);
				if (item != null) {
					guiCreateTabFolderMenu(menu, item);
				}
			}
		});
		if (lTile.getState() == Tile.STATE_MAXIMIZED) {
			guiMaximizeControl(folder);
		}
		return folder;
	}

	/**
	 * Creates the containers of a tile, creating its parent tile's containers first when they are
	 * missing. The root tile lives in clientArea, and null is returned if that does not exist yet.
	 * Each tile gets an outer FormLayout wrapper inside its parent, and inside that wrapper a
	 * SashForm for a composite tile or a plain Composite for a leaf.
	 */
	protected Composite createTileImpl(Tile lTile) {
		final Tile parentTile = lTile.getParent();
		Composite parent = null;
		if (parentTile == null) {
			if (clientArea == null) {
				return null;
			}
			parent = clientArea;
		} else {
			parent = (Composite) parentTile.getImpl();
		}
		if (parent == null) {
			parent = createTileImpl(parentTile);
		}
		// Redraw of the parent is suspended while children are added and reparented. The finally
		// block turns it back on even if building fails.
		parent.setRedraw(false);
		try {
			Composite container = new Composite(parent, SWT.NONE);
			// Any resize of this wrapper, such as a sash being dragged, copies the parent sash's
			// current weights back into the model.
			container.addControlListener(new ControlAdapter() {

				@Override
				public void controlResized(ControlEvent event) {
					updateTileModel(parentTile);
				}
			});
			FormLayout layout = new FormLayout();
			SWTTools.configureLayout(layout, false);
			layout.spacing = 0;
			container.setLayout(layout);
			FormData formData = new FormData();
			formData.top = new FormAttachment(0);
			formData.bottom = new FormAttachment(100);
			formData.left = new FormAttachment(0);
			formData.right = new FormAttachment(100);
			container.setLayoutData(formData);
			container.setData(lTile);
			Composite result;
			if (lTile.isComposite()) {
				// A horizontal tile lays its children side by side, and a vertical one stacks
				// them.
				int direction = (lTile.getOrientation() == Tile.ORIENTATION_HORIZONTAL)
						? SWT.HORIZONTAL
						: SWT.VERTICAL;
				result = new SashForm(container, direction);
			} else {
				result = new Composite(container, SWT.NONE);
				FormLayout layout2 = new FormLayout();
				SWTTools.configureLayout(layout2, false);
				layout.spacing = 0;
				result.setLayout(layout2);
			}
			result.setData(lTile);
			FormData formData2 = new FormData();
			formData2.top = new FormAttachment(0);
			formData2.bottom = new FormAttachment(100);
			formData2.left = new FormAttachment(0);
			formData2.right = new FormAttachment(100);
			result.setLayoutData(formData2);
			// The inner composite is registered as the tile's container before updateTileImpl.
			// That way the parent sash can move it into the right slot and apply its weight.
			lTile.setImpl(result);
			updateTileImpl(parentTile);
			return result;
		} finally {
			parent.setRedraw(true);
		}
	}

	/**
	 * A null or empty string, or any parse failure, gives the default layout. A parsed layout
	 * always has tile "C" forced visible, so the centre folder is never disposed when it empties.
	 */
	protected Tile createTileModel(String value) {
		if ((value == null) || (value.length() == 0)) {
			return createTileModelDefault();
		}
		ByteArrayInputStream input = new ByteArrayInputStream(value.getBytes());
		try {
			if (parser == null) {
				parser = SAXTools.getParserFactory().newSAXParser();
			}
			TileHandler handler = new TileHandler();
			parser.parse(input, handler);
			Tile sTile = handler.getTile();
			Tile center = sTile.lookupTile("C");
			if (center != null) {
				center.setForceVisible(true);
			}
			return sTile;
		} catch (Exception e) {
			// fall back to the default layout
		}
		return createTileModelDefault();
	}

	/**
	 * Default layout: a vertical root with three rows weighted 25, 75, 25. The top row holds NW,
	 * N, NE at 25, 75, 25. The middle row holds a column WNW/W/WSW, then C, then a column
	 * ENE/E/ESE, weighted 25, 75, 25. The bottom row holds SW, S, SE. Weights are relative, so the
	 * middle row gets 75 of 125, which is 60% of the height. Only C is forced visible.
	 */
	protected Tile createTileModelDefault() {
		Tile xTile = new Tile();
		xTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		Tile p = xTile;

		Tile curTile = new Tile();
		curTile.setId("");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		p = curTile;
		curTile = new Tile();
		curTile.setId("NW");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("N");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("NE");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);
		p = p.getParent();

		curTile = new Tile();
		curTile.setId("");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		p = curTile;
		curTile = new Tile();
		curTile.setId("");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		p = curTile;
		curTile = new Tile();
		curTile.setId("WNW");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("W");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("WSW");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);
		p = p.getParent();

		curTile = new Tile();
		curTile.setId("C");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		curTile.setForceVisible(true);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		p = curTile;
		curTile = new Tile();
		curTile.setId("ENE");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("E");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("ESE");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);
		p = p.getParent().getParent();

		curTile = new Tile();
		curTile.setId("");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_HORIZONTAL);
		p.addTile(curTile);

		p = curTile;
		curTile = new Tile();
		curTile.setId("SW");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("S");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(75);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);

		curTile = new Tile();
		curTile.setId("SE");
		curTile.setState(Tile.STATE_NORMAL);
		curTile.setWeight(25);
		curTile.setOrientation(Tile.ORIENTATION_VERTICAL);
		p.addTile(curTile);
		p = p.getParent();
		return xTile;
	}

	/**
	 * Writes the current tile tree to XML and returns it decoded with the platform default
	 * charset, the same charset createTileModel uses to encode it. Returns an empty string if
	 * serialization fails, and that empty string later restores the default layout.
	 */
	protected String createTileString() {
		String string = "";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			XMLSerializationContext context = new XMLSerializationContext(os,
					true);
			TileSerializer ser = new TileSerializer(context);
			ser.serialize(tile);
		} catch (Exception e) {
			return "";
		}
		string = os.toString();
		return string;
	}

	/**
	 * The toolbar fills the width at the top without growing vertically. If its control changes
	 * size, for example by wrapping to more rows, the root container is laid out again.
	 */
	protected void createToolbar() {
		if (!showToolbar) {
			return;
		}
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition("com.rentatix.widget.toolbar");
		Composite container = new Composite(rootContainer, SWT.NONE);
		container.setLayout(new FillLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toolbarWidget = WidgetTools.build(widgetItem, container,
				widgetDefinition, null);
		Control toolbar = (Control) toolbarWidget.getImpl();
		if (toolbar != null) {
			toolbar.addControlListener(new ControlAdapter() {

				@Override
				public void controlResized(ControlEvent e) {
					rootContainer.layout();
				}
			});
		}
	}

	/**
	 * Removes a tile whose container is empty or holds a folder with no tabs. It does this by
	 * disposing the tile's wrapper and clearing its impl, then tries the parent tile. The walk up
	 * stops at a tile that is still in use, which is only laid out again, or at a forced-visible
	 * tile such as C.
	 */
	protected void disposeTileImpl(Tile lTile) {
		if ((lTile == null) || lTile.isForceVisible()) {
			return;
		}
		Tile parent = lTile.getParent();
		Composite container = (Composite) lTile.getImpl();
		if (isUnusedTile(container)) {
			container.getParent().dispose();
			lTile.setImpl(null);
			disposeTileImpl(parent);
		} else {
			container.layout();
		}
	}

	/**
	 * Synchronized with setComponent and hasGUI, so other threads see the component once
	 * createComponent sets it.
	 */
	@Override
	synchronized public IComponent getComponent() {
		return component;
	}

	/**
	 * SashForm children include the sash dividers, which are not Composites. Filtering leaves only
	 * the tile wrappers, in child order.
	 */
	protected Composite[] getCompositeChildren(SashForm sashForm) {
		Control[] controls = sashForm.getChildren();
		List<Composite> result = new ArrayList<Composite>();
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] instanceof Composite) {
				result.add((Composite) controls[i]);
			}
		}
		return result.toArray(new Composite[result.size()]);
	}

	/**
	 * Depends on shell, so it can only be used after createComponent has fetched the shell.
	 */
	private Display getDisplay() {
		return shell.getDisplay();
	}

	@Override
	public IDropTarget getDropTarget() {
		return dropTarget;
	}

	protected CTabFolder getParentFolder(IViewPart viewPart) {
		return getTileFolder(getTileId(viewPart));
	}

	/**
	 * Creates the tab the first time a processor is shown. Returns null if the tile is unknown or
	 * building the tab fails.
	 */
	protected CTabItem getTabItem(IProcessor processor) {
		CTabItem result = (CTabItem) processor.getAttribute(ATTR_TABITEM);
		if (result == null) {
			return createTabItem(processor);
		} else {
			return result;
		}
	}

	protected Tile getTile() {
		return tile;
	}

	/**
	 * The first request for a leaf tile creates its container and a CTabFolder as its only child.
	 * After that the first child is returned as the folder, so the name must refer to a leaf tile.
	 * Returns null for an id not found in the model.
	 */
	protected CTabFolder getTileFolder(String name) {
		Composite impl = getTileImpl(name);
		if (impl != null) {
			if (impl.getChildren().length == 0) {
				Tile tm = getTileModel(name);
				createTileFolder(tm);
				impl.layout();
			}
			return ((CTabFolder) impl.getChildren()[0]);
		}
		return null;
	}

	/**
	 * An explicit TileLayoutInfo id wins. Otherwise viewers go to the centre tile "C" and every
	 * other view part goes to "W".
	 */
	protected String getTileId(IViewPart viewPart) {
		ILayoutInfo layoutInfo = viewPart.getLayoutInfo();
		String tileId = null;
		if (layoutInfo instanceof TileLayoutInfo) {
			tileId = ((TileLayoutInfo) layoutInfo).getTileId();
		}
		if (tileId == null) {
			if (viewPart instanceof IViewer) {
				tileId = "C";
			} else {
				tileId = "W";
			}
		}
		return tileId;
	}

	protected Composite getTileImpl(String name) {
		Tile tile = getTileModel(name);
		if (tile == null) {
			return null;
		}
		Composite container = (Composite) tile.getImpl();
		if (container == null) {
			container = createTileImpl(tile);
		}
		return container;
	}

	protected Tile getTileModel(String name) {
		return getTile().lookupTile(name);
	}

	public IWidgetItem getWidgetItem() {
		return widgetItem;
	}

	/**
	 * Restore and Maximize are enabled exclusively depending on whether the folder is maximized.
	 * "Close others" and "Close all" are enabled only when the folder holds more than one tab.
	 */
	protected void guiCreateTabFolderMenu(final Menu menu,
			final CTabItem clickedTabItem) {
		final CTabFolder folder = clickedTabItem.getParent();
		// restore
		MenuItem itemRestore = new MenuItem(menu, SWT.PUSH);
		itemRestore.setText(Msg.getString("SWTApplication.LabelRestore")); //$NON-NLS-1$
		itemRestore.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				guiRestoreControl(folder);
				e.doit = false;
			}
		});
		// Menu icons are loaded relative to SWTApplication, not this class.
		itemRestore.setImage(SWTTools.getImage("icons/windows", //$NON-NLS-1$
				SWTApplication.class, SWTApplication.class.getClassLoader(),
				EnumIconSize.SMALL, itemRestore.getDisplay(), true));
		itemRestore.setEnabled(folder.getMaximized());
		// maximize
		MenuItem itemMaximize = new MenuItem(menu, SWT.PUSH);
		itemMaximize.setText(Msg.getString("SWTApplication.LabelMaximize")); //$NON-NLS-1$
		itemMaximize.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				guiMaximizeControl(folder);
				e.doit = false;
			}
		});
		itemMaximize.setImage(SWTTools.getImage("icons/window", //$NON-NLS-1$
				SWTApplication.class, SWTApplication.class.getClassLoader(),
				EnumIconSize.SMALL, itemRestore.getDisplay(), true));
		itemMaximize.setEnabled(!folder.getMaximized());
		new MenuItem(menu, SWT.SEPARATOR);
		// close
		MenuItem itemClose = new MenuItem(menu, SWT.PUSH);
		itemClose.setText(Msg.getString("SWTApplication.LabelClose")); //$NON-NLS-1$
		itemClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A tab is disposed only if its processor agreed to stop. A processor that refuses
				// keeps its tab open.
				IProcessor processor = (IProcessor) clickedTabItem.getData();
				if (processor.stopRequested(new HashSet())) {
					processor.stop();
					if (!clickedTabItem.isDisposed()) {
						clickedTabItem.dispose();
					}
				}
			}
		});
		itemClose.setImage(SWTTools.getImage("icons/close", //$NON-NLS-1$
				SWTApplication.class, SWTApplication.class.getClassLoader(),
				EnumIconSize.SMALL, itemRestore.getDisplay(), true));
		// close others
		MenuItem itemKillOthers = new MenuItem(menu, SWT.PUSH);
		itemKillOthers.setText(Msg.getString("SWTApplication.LabelCloseOthers")); //$NON-NLS-1$
		itemKillOthers.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The item array is fetched before the loop, so disposing tabs does not disturb
				// the iteration. Tabs whose processor refuses to stop stay open.
				CTabItem[] items = folder.getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i] != clickedTabItem) {
						IProcessor processor = (IProcessor) items[i].getData();
						if (processor.stopRequested(new HashSet())) {
							processor.stop();
							if (!items[i].isDisposed()) {
								items[i].dispose();
							}
						}
					}
				}
			}
		});
		itemKillOthers.setEnabled(folder.getItemCount() > 1);
		// close all
		MenuItem itemKillAll = new MenuItem(menu, SWT.PUSH);
		itemKillAll.setText(Msg.getString("SWTApplication.LabelCloseAll")); //$NON-NLS-1$
		itemKillAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem[] items = folder.getItems();
				for (int i = 0; i < items.length; i++) {
					IProcessor processor = (IProcessor) items[i].getData();
					if (processor.stopRequested(new HashSet())) {
						processor.stop();
						if (!items[i].isDisposed()) {
							items[i].dispose();
						}
					}
				}
			}
		});
		itemKillAll.setEnabled(folder.getItemCount() > 1);
	}

	/**
	 * Goes through the shell's close handling, where the shellClosed listener decides whether the
	 * window really stops.
	 */
	protected void guiExit() {
		shell.close();
	}

	/**
	 * Walks up from the view part's control to its CTabFolder and repaints the selection gradient
	 * in deselected colours. It stops quietly if it reaches a disposed control or finds no folder.
	 */
	@Override
	protected void guiHighlightOff(IViewPart lastActiveViewPart) {
		if (lastActiveViewPart.getComponent() == null) {
			return;
		}
		Control control = (Control) lastActiveViewPart
				.getComponent().getImpl();
		while ((control != null) && !control.isDisposed()) {
			if (control instanceof CTabFolder) {
				break;
			}
			control = control.getParent();
		}
		if ((control == null) || control.isDisposed()) {
			return;
		}
		((CTabFolder) control).setSelectionBackground(new Color[] {
				colorDeselectedFrom, colorDeselectedTo }, new int[] { 80 },
				true);
	}

	/**
	 * Same walk as guiHighlightOff but with the selected colours, marking the folder of the active
	 * view part.
	 */
	@Override
	protected void guiHighlightOn(IViewPart activeViewPart) {
		if (activeViewPart.getComponent() == null) {
			return;
		}
		Control control = (Control) activeViewPart
				.getComponent().getImpl();
		while (control != null) {
			if (control instanceof CTabFolder) {
				break;
			}
			control = control.getParent();
		}
		if (control != null) {
			((CTabFolder) control).setSelectionBackground(new Color[] {
					colorSelectedFrom, colorSelectedTo }, new int[] { 80 },
					true);
		}
	}

	/**
	 * Maximizes every level up to the top of the control tree. Each SashForm ancestor shows only
	 * the branch that holds the control. For example, maximizing the W folder makes its column
	 * sash show W's wrapper, the middle row show that column, and the root show the middle row.
	 */
	protected void guiMaximizeControl(Control control) {
		if (control instanceof CTabFolder) {
			((CTabFolder) control).setMaximized(true);
		}
		Composite parent = control.getParent();
		if (parent instanceof SashForm) {
			((SashForm) parent).setMaximizedControl(control);
		}
		if (parent != null) {
			guiMaximizeControl(parent);
		}
	}

	protected void guiMinimizeShell() {
		shell.setMinimized(true);
	}

	/**
	 * Selects the processor's tab, creating it first if it has none yet.
	 */
	protected void guiProcessorActivated(IProcessor processor) {
		CTabItem item = getTabItem(processor);
		if (item == null) {
			return;
		}
		guiSelectTabItem(item);
	}

	protected void guiProcessorDeactivated(IProcessor processor) {
		CTabItem item = (CTabItem) processor.getAttribute(ATTR_TABITEM);
		if (item == null) {
			return;
		}
	}

	protected void guiProcessorStarted(IProcessor processor) {
		// the tab of a new view part is shown (and so activates it)
		guiSelectTabItem(getTabItem(processor));
	}

	/**
	 * Clears, in the whole subtree, every folder's maximized and minimized flag and every sash's
	 * maximized control, so all tiles are visible again.
	 */
	protected void guiRestoreAll(Control control) {
		if (control instanceof CTabFolder) {
			((CTabFolder) control).setMaximized(false);
			((CTabFolder) control).setMinimized(false);
		}
		if (control instanceof SashForm) {
			((SashForm) control).setMaximizedControl(null);
		}
		if (control instanceof Composite) {
			Control[] s = ((Composite) control).getChildren();
			for (int i = 0; i < s.length; i++) {
				guiRestoreAll(s[i]);
			}
		}
	}

	/**
	 * Undoes the SashForm maximizing done by guiMaximizeControl, walking up from the control. The
	 * existing comment explains where the walk stops.
	 */
	protected void guiRestoreControl(Control control) {
		if (control instanceof CTabFolder) {
			((CTabFolder) control).setMaximized(false);
			((CTabFolder) control).setMinimized(false);
		}
		if (control instanceof SashForm) {
			if (((SashForm) control).getMaximizedControl() != null) {
				// only an existing maximized control is restored; otherwise
				// the walk up the parents stops here
				((SashForm) control).setMaximizedControl(null);
			} else {
				return;
			}
		}
		Composite parent = control.getParent();
		if (parent != null) {
			guiRestoreControl(parent);
		}
	}

	/**
	 * The whole client area is restored first, so a tab inside a tile hidden by another maximized
	 * tile becomes visible. The tab is then selected. Every other processor in the same folder is
	 * deactivated, and focus moves into the tab's content.
	 */
	protected void guiSelectTabItem(CTabItem item) {
		if (item != null) {
			guiRestoreAll(clientArea);
			item.getParent().setVisible(true);
			item.getParent().setSelection(item);
			item.getParent().showItem(item);
			CTabItem[] items = item.getParent().getItems();
			for (int i = 0; i < items.length; i++) {
				final CTabItem current = items[i];
				if (current == item) {
					continue;
				}
				IProcessor lastSelectedProcessor = (IProcessor) current
						.getData();
				if (lastSelectedProcessor instanceof IActivateDeactivate) {
					((IActivateDeactivate) lastSelectedProcessor).deactivate();
				}
			}
			item.getControl().setFocus();
		}
	}

	/**
	 * Refreshes the built widgets, the shell title and every tab label. It does nothing until the
	 * GUI exists or while the shell is hidden.
	 */
	protected void guiUpdate() {
		if ((component == null) || (shell == null) || shell.isDisposed()
				|| !shell.isVisible()) {
			return;
		}
		try {
			guiUpdateWidgets();
			guiUpdateTitle();
			guiUpdateTabItems(clientArea);
		} catch (Throwable e) {
			// update failures are ignored
			return;
		}
	}

	/**
	 * Copies the view part's current label and tip into the tab, with "unknown" for a null label
	 * as in createTabItem.
	 */
	private void guiUpdateTabItem(final CTabItem currentItem) {
		IViewPart data = (IViewPart) currentItem.getData();
		if (data == null) {
			return;
		}
		String label = data.getLabel();
		currentItem.setText(label == null ? "unknown" : label);
		currentItem.setToolTipText(data.getTip());
	}

	/**
	 * Recurses through nested composites, but not into folders: a folder's tabs are reached
	 * through its items.
	 */
	private void guiUpdateTabItems(Composite compo) {
		if ((compo == null) || compo.isDisposed()) {
			return;
		}
		for (Control o : compo.getChildren()) {
			if (o instanceof CTabFolder) {
				CTabFolder folder = (CTabFolder) o;
				for (CTabItem item : folder.getItems()) {
					guiUpdateTabItem(item);
				}
			} else if (o instanceof Composite) {
				guiUpdateTabItems((Composite) o);
			}
		}
	}

	private void guiUpdateTitle() {
		String title = getTitleText();
		// The title is set only when it differs from the current text.
		if (!shell.getText().equals(title)) {
			shell.setText(title);
		}
	}

	private void guiUpdateWidgets() {
		getWidgetItem().touchAll();
	}

	synchronized protected boolean hasGUI() {
		return (component != null) && (shell != null) && !shell.isDisposed();
	}

	public boolean isShowMenubar() {
		return showMenubar;
	}

	public boolean isShowStatusbar() {
		return showStatusbar;
	}

	public boolean isShowToolbar() {
		return showToolbar;
	}

	/**
	 * A tile is unused when its container has no children, or its first child is a folder with no
	 * tabs.
	 */
	protected boolean isUnusedTile(Composite container) {
		if (container.getChildren().length == 0) {
			return true;
		}
		Control child = container.getChildren()[0];
		if ((child instanceof CTabFolder)
				&& (((CTabFolder) child).getItems().length == 0)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onApplicationAttributeChanged(AttributeChangedEvent event) {
		// Title changes are handled here by updating the shell text on the UI thread and are not
		// passed to the superclass. Every other attribute goes to the superclass.
		if (hasGUI()
				&& CommonApplication.ATTR_TITLE.equals(event.getAttribute())) {
			Toolkit.get().invokeUpdate(new Runnable() {

				public void run() {
					if (!hasGUI()) {
						return;
					}
					guiUpdateTitle();
				}
			});
			return;
		}
		super.onApplicationAttributeChanged(event);
	}

	@Override
	protected void onProcessorActivated(IProcessor processor) {
		// Activating the view part that is already active does nothing, so the tab is not
		// re-selected over and over.
		if (getActiveViewPart() == processor) {
			return;
		}
		super.onProcessorActivated(processor);
		if (hasGUI()) {
			guiProcessorActivated(processor);
		}
		getComponent().redraw();
	}

	@Override
	protected void onProcessorAttributeChanged(
			de.obvara.tools.event.Event event) {
		super.onProcessorAttributeChanged(event);
		if (!hasGUI()) {
			return;
		}
		Object attr = ((AttributeChangedEvent) event).getAttribute();
		// Transform changes are ignored. The listed attributes and a null attribute trigger a
		// redraw, and any other attribute does not. The "selection" and "page" strings are
		// compared by equals, the constants by identity.
		if (attr == ITransformationSupport.ATTR_TRANSFORM) {
			return;
		}
		if ("selection".equals(attr)) {
			getComponent().redraw();
		} else if ("page".equals(attr)) {
			getComponent().redraw();
		} else if (attr == CommonDocument.ATTR_CHANGED) {
			getComponent().redraw();
		} else if (attr == CommonDocument.ATTR_LOCATOR) {
			getComponent().redraw();
		} else if (attr == IPresentationSupport.ATTR_LABEL) {
			getComponent().redraw();
		} else if (attr == null) {
			getComponent().redraw();
		}
	}

	@Override
	protected void onProcessorDeactivated(IProcessor processor) {
		super.onProcessorDeactivated(processor);
		if (hasGUI()) {
			guiProcessorDeactivated(processor);
		}
		getComponent().redraw();
	}

	@Override
	protected void onProcessorStarted(IProcessor processor) {
		// The tab is selected before the superclass handles the start.
		if (hasGUI()) {
			guiProcessorStarted(processor);
		}
		super.onProcessorStarted(processor);
		// activate event handling
		LocationManager.get(processor);
	}

	@Override
	protected void onProcessorStopped(IProcessor processor) {
		super.onProcessorStopped(processor);
		// Disposing the tab runs its dispose listener, which may remove an empty tile and minimize
		// the shell when the main folder becomes empty.
		CTabItem item = (CTabItem) processor.getAttribute(ATTR_TABITEM);
		if ((item != null) && !item.isDisposed()) {
			item.dispose();
		}
		if (hasGUI()) {
			getComponent().redraw();
		}
	}

	@Override
	protected void preferencesRestore(IPreferences prefs) {
		super.preferencesRestore(prefs);
		// The tile layout stored by preferencesStore is read back here. An empty or unreadable
		// value gives the default layout.
		setTile(createTileModel(prefs.get(PREF_TILE, "")));
		// Each colour falls back to a hard-coded triple equal to its default string whenever the
		// stored value does not convert to exactly three numbers.
		colorValuesSelectedFrom = Converter.asIntArray(prefs.get(
				PREF_COLORSELECTEDFROM, "255;255;0"));
		if ((colorValuesSelectedFrom == null)
				|| (colorValuesSelectedFrom.length != 3)) {
			colorValuesSelectedFrom = new int[] { 255, 255, 0 };
		}
		colorValuesSelectedTo = Converter.asIntArray(prefs.get(
				PREF_COLORSELECTEDTO, "255;204;0"));
		if ((colorValuesSelectedTo == null)
				|| (colorValuesSelectedTo.length != 3)) {
			colorValuesSelectedTo = new int[] { 255, 204, 0 };
		}
		colorValuesDeselectedFrom = Converter.asIntArray(prefs.get(
				PREF_COLORDESELECTEDFROM, "255;230;100"));
		if ((colorValuesDeselectedFrom == null)
				|| (colorValuesDeselectedFrom.length != 3)) {
			colorValuesDeselectedFrom = new int[] { 255, 230, 100 };
		}
		colorValuesDeselectedTo = Converter.asIntArray(prefs.get(
				PREF_COLORDESELECTEDTO, "255;250;220"));
		if ((colorValuesDeselectedTo == null)
				|| (colorValuesDeselectedTo.length != 3)) {
			colorValuesDeselectedTo = new int[] { 255, 250, 220 };
		}
		// The show flags only take effect when createFromConfig runs, since their setters just
		// store the value.
		setShowMenubar(prefs.getBoolean(PREF_SHOWMENUBAR, true));
		setShowStatusbar(prefs.getBoolean(PREF_SHOWSTATUSBAR, true));
		setShowToolbar(prefs.getBoolean(PREF_SHOWTOOLBAR, true));
	}

	@Override
	protected void preferencesStore(IPreferences prefs) {
		super.preferencesStore(prefs);
		// Only the tile layout is written here. The colours and show flags are read by
		// preferencesRestore but not stored by this method.
		prefs.put(PREF_TILE, createTileString());
	}

	synchronized protected void setComponent(IComponent component) {
		this.component = component;
	}

	public void setShowMenubar(boolean showMenubar) {
		this.showMenubar = showMenubar;
	}

	public void setShowStatusbar(boolean showStatusbar) {
		this.showStatusbar = showStatusbar;
	}

	public void setShowToolbar(boolean showToolbar) {
		this.showToolbar = showToolbar;
	}

	protected void setTile(Tile tile) {
		this.tile = tile;
	}

	/**
	 * The wrappers in the sash are in creation order, which need not be model order. Each live
	 * child tile's container is therefore moved into the next wrapper in model order. For example,
	 * if W was built before WNW, the first wrapper gets WNW's container and the second gets W's.
	 * Tiles without a container are skipped and take no slot.
	 */
	protected void updateTileImpl(Tile lTile) {
		if (lTile == null) {
			return;
		}
		Composite container = (Composite) lTile.getImpl();
		if (container instanceof SashForm) {
			SashForm sash = (SashForm) container;
			Composite[] composites = getCompositeChildren(sash);
			List<Tile> tiles = (List<Tile>) lTile.getChildren();
			int[] weights = sash.getWeights();
			int index = 0;
			for (Tile tile : tiles) {
				Control control = (Control) tile.getImpl();
				if (control == null) {
					continue;
				}
				Composite composite = composites[index];
				control.setParent(composite);
				composite.setData(tile);
				// A weight of 0 becomes 1, as can happen after scaling in updateTileModel: a
				// weight of 1 scaled by 0.5 truncates to 0.
				weights[index] = tile.getWeight();
				if (weights[index] == 0) {
					weights[index] = 1;
				}
				index++;
				// Maximizing here restores the saved maximized state when the tile is rebuilt.
				if (tile.getState() == Tile.STATE_MAXIMIZED) {
					guiMaximizeControl(control);
				}
			}
			sash.setWeights(weights);
		}
	}

	/**
	 * Works in two passes. First every child tile's weight is scaled by the sum of the sash
	 * weights over the sum of the model weights of the shown tiles. Then each shown tile takes its
	 * current sash weight and its maximized state. Example: sash weights 300 and 700 against model
	 * weights 25 and 75 give a factor of 10. A hidden sibling at 25 becomes 250, and the shown
	 * tiles become 300 and 700, so hidden tiles keep their share.
	 */
	protected void updateTileModel(Tile lTile) {
		if (lTile == null) {
			return;
		}
		Composite container = (Composite) lTile.getImpl();
		if (container instanceof SashForm) {
			SashForm sash = (SashForm) container;
			int[] weights = sash.getWeights();
			int sum = 0;
			for (int i = 0; i < weights.length; i++) {
				sum += weights[i];
			}
			// for relative changes we have also to check model weights...
			int sumModel = 0;
			Composite[] composites = getCompositeChildren(sash);
			for (int i = 0; i < composites.length; i++) {
				Tile tile = (Tile) composites[i].getData();
				if (tile == null) {
					continue;
				}
				sumModel += tile.getWeight();
			}
			float factor = (float) sum / (float) sumModel;
			List<Tile> tiles = (List<Tile>) lTile.getChildren();
			for (Tile tile : tiles) {
				tile.setWeight((int) ((float) tile.getWeight() * factor));
			}
			Control maximized = sash.getMaximizedControl();
			for (int i = 0; i < composites.length; i++) {
				Composite composite = composites[i];
				Tile tile = (Tile) composite.getData();
				if (tile == null) {
					continue;
				}
				tile.setWeight(weights[i]);
				if (composite == maximized) {
					tile.setState(Tile.STATE_MAXIMIZED);
				} else {
					tile.setState(Tile.STATE_NORMAL);
				}
			}
			// The sash's orientation is written back, so the model matches the widgets even if
			// orientation was changed on the SashForm.
			lTile.setOrientation((sash.getOrientation() == SWT.HORIZONTAL)
					? Tile.ORIENTATION_HORIZONTAL
					: Tile.ORIENTATION_VERTICAL);
		}
	}
}
