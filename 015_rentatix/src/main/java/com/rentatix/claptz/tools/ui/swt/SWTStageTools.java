package com.rentatix.claptz.tools.ui.swt;

import com.rentatix.claptz.common.ui.swt.SWTDialogMapper;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IComponent;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.control.Shortcut;
import de.obvara.tools.action.IAction;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.lang.CallableAdapter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Some tools to handle common SWT structures.
 * 
 */
public class SWTStageTools {

  /**
   * Shared listener that runs the action stored on the selected menu item.
   */
  static private class ListenerMenu extends SelectionAdapter {

    @Override
    public void widgetSelected(SelectionEvent e) {
      doMenu(e);
    }
  }

  static private final String ATTR_CALL = "com.rentatix.widget.call"; //$NON-NLS-1$

  static private Image dummyImage;

  static private ListenerMenu listenerMenu = new ListenerMenu();

  static private int toolBarHeight;

  /**
   * Names without any dot get an ".ico" suffix, e.g. "open" becomes "open.ico" while "open.png"
   * stays.
   */
  static protected String checkName(String format) {
    if (format.indexOf('.') >= 0) {
      return format;
    }
    return format + ".ico";
  }

  /**
   * Create a dynamic menu whose items are recreated by the given customizer
   * each time the menu is shown.<br>
   * 
   * @param parent
   * @param customizer
   * @return
   */
  static public Menu createDynamicPopupMenu(final Control parent,
      final IMenuCustomizer customizer) {
    final Menu menu = new Menu(parent);
    parent.setMenu(menu);
    // placeholder item so the menu can be shown at all
    new MenuItem(menu, SWT.PUSH);
    menu.addMenuListener(new MenuAdapter() {

      @Override
      public void menuShown(MenuEvent event) {
        // perform action _before_ menu is shown (handle dynamic changes...)
        for (MenuItem item : menu.getItems()) {
          item.dispose();
        }
        // call the customizer to configure some items
        customizer.customizeMenu(menu);
      }
    });
    return menu;
  }

  static public MenuItem createMenuItem(Menu menu, IAction action) {
    return createMenuItem(menu, FunctorCall.noargs(action), action);
  }

  static public MenuItem createMenuItem(Menu menu, IFunctorCall call,
      IAction action) {
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    boolean isEnabled = action.isEnabled(call);
    // The enabled state is only changed when it differs from the item's current state.
    if (menuItem.getEnabled() != isEnabled) {
      menuItem.setEnabled(isEnabled);
    }
    if (action.isCheckStyle()) {
      menuItem.setSelection(action.isChecked(call));
    }
    String name = action.getLabel();
    if (name != null) {
      Shortcut shortcut = Shortcut.get(action);
      if (shortcut != null) {
        menuItem.setAccelerator(shortcut.getAccelerator());
        // The shortcut text is appended after a tab, which SWT shows right-aligned in the menu.
        name += "\t" + SWTTools.translateModifiers(shortcut.getShortcut());
      }
      menuItem.setText(name);
    }
    menuItem.addSelectionListener(listenerMenu);
    menuItem.setData(action);
    menuItem.setData(ATTR_CALL, call);
    return menuItem;
  }

  static protected void doMenu(SelectionEvent e) {
    MenuItem w = (MenuItem) e.widget;
    if (!(w.getData() instanceof IAction)) {
      return;
    }
    // Items without a stored call get a no-argument call built on the item itself.
    IFunctorCall call = (IFunctorCall) w.getData(ATTR_CALL);
    if (call == null) {
      call = FunctorCall.noargs(w);
    }
    IAction action = (IAction) w.getData();
    // Action failures go to the global exception handler instead of escaping the SWT event loop.
    try {
      action.perform(call);
    } catch (Exception ex) {
      ExceptionHandler.get().handleException(ex);
    }
  }

  static public Display getDisplay() {
    return DisplayProvider.get().getDisplay();
  }

  /**
   * Built once and cached; a later icon size change does not resize it.
   */
  static public Image getDummyImage() {
    if (dummyImage == null) {
      int size = getToolItemIconSizePixels();
      PaletteData palette = new PaletteData(new RGB[] { new RGB(0, 0, 0),
          new RGB(1, 1, 1) });
      ImageData data = new ImageData(size, size, 1, palette);
      // Pixel value 0 is transparent, so the all-zero image draws nothing and only takes up space.
      data.transparentPixel = 0;
      // make a dummy image for the toolbar
      Display display = DisplayProvider.get().getDisplay();
      dummyImage = new Image(display, data);
    }
    return dummyImage;
  }

  static public Shell getParentShell() {
    SWTDialogMapper mapper = (SWTDialogMapper) DialogMapper.get();
    return mapper.getParentShell();
  }

  static public Shell getParentShellOrDefault() {
    SWTDialogMapper mapper = (SWTDialogMapper) DialogMapper.get();
    return mapper.getParentShellOrDefault();
  }

  static public Shell getShell(IComponent component) {
    final Control control = toControl(component);
    if (control == null) {
      return null;
    }
    // Skips the UI-thread hop when the control already is a shell.
    if (control instanceof Shell) {
      return (Shell) control;
    }
    if (control.isDisposed()) {
      return null;
    }
    CallableAdapter<Shell> block = new CallableAdapter<Shell>() {

      @Override
      public Shell call() throws Exception {
        return control.getShell();
      }
    };
    // Runs getShell on the UI thread, since SWT widgets must be used only from the display thread.
    control.getDisplay().syncExec(block);
    return block.getResultUnchecked();
  }

  static public Shell getShellOrDefault(IComponent component) {
    Shell shell = getShell(component);
    if (shell != null) {
      if (!shell.isDisposed()) {
        return shell;
      }
    }
    SWTDialogMapper mapper = (SWTDialogMapper) DialogMapper.get();
    return mapper.getParentShellOrDefault();
  }

  /**
   * The fixed height in pixel of the tools bars.
   * 
   * @return fixed height in pixel of the tools bars
   */
  static public int getToolBarHeight() {
    // Measured once by laying out a hidden toolbar with a dummy icon, then cached; zero means not
    // yet measured.
    if (toolBarHeight == 0) {
      Shell shell = new Shell(SWTStageTools.getDisplay());
      ToolBar toolBar = new ToolBar(shell, SWT.NONE);
      ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
      toolItem.setImage(getDummyImage());
      Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      toolBarHeight = size.y;
      toolItem.dispose();
      toolBar.dispose();
      shell.dispose();
    }
    return toolBarHeight;
  }

  /**
   * The currently used {@link EnumIconSize} for {@link ToolItem}s.
   * 
   * @return
   */
  static public EnumIconSize getToolItemIconSize() {
    return TOOLITEM_ICONSIZE;
  }

  /**
   * The expected size in pixels of a {@link ToolItem} icon. This value is
   * derived from {@link #getToolItemIconSize()}.
   * 
   * @return The expected size in pixels of a {@link ToolItem} icon.
   */
  static public int getToolItemIconSizePixels() {
    return SWTTools.getIconSizePixels(getToolItemIconSize());
  }

  /**
   * Small by default; changes affect icons created afterwards.
   */
  static private EnumIconSize TOOLITEM_ICONSIZE = EnumIconSize.SMALL;

  /**
   * Change the {@link EnumIconSize} to be used for new {@link ToolItem} icons.
   * 
   * @param iconSize
   */
  static public void setToolItemIconSizes(EnumIconSize iconSize) {
    TOOLITEM_ICONSIZE = iconSize;
  }

  /**
   * The converted {@link IComponent}.
   *
   * @param component
   *          A component to convert. If <code>null</code>, <code>null</code>
   *          is returned.
   *
   * @return The converted {@link IComponent}.
   */
  static public Control toControl(IComponent component) {
    if (component == null) {
      return null;
    }
    return (Control) component.getImpl();
  }

  private SWTStageTools() {
    // nothing to do
  }
}
