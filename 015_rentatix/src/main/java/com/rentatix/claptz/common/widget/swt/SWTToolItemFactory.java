/*
 * Creates and updates SWT toolbar widgets for widget items. A composite definition becomes a
 * CoolBar, a plain ToolBar (style "uncool"), a ToolBar hosted in a new CoolItem when its parent is
 * a CoolBar, or a zero-margin FillLayout composite (style "mini"); inside a ToolBar it becomes
 * only a separator. A primitive definition becomes a ToolItem, a flat Button on win32 when there
 * is no icon, or a Label outside toolbars, and its selections invoke the item's "select" method.
 * Children are built by their own factories, controls inside a ToolBar are wrapped in separator
 * tool items, and the bar is then laid out. Attribute changes refresh the enabled state, check
 * state, icon, label and tip, while changes to container widgets rebuild the children of the
 * nearest ancestor that has a widget.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.IWidgetItemFactory;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.WidgetItemOutlet;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.control.Shortcut;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * The widget factory for a ToolItem.
 * 
 */
public class SWTToolItemFactory extends SWTCompositeWidgetFactory {
  /**
   * Item value read by getIconSize; a String is resolved through EnumIconSize.META, and an
   * EnumIconSize is used as it is.
   */
  private static final String ATTR_ICONSIZE = "iconSize";

  /**
   * Widget data key that links a ToolBar to the CoolItem hosting it; setCoolItem writes it and
   * getCoolItem reads it.
   */
  private static final String DATA_COOLITEM = "coolitem";

  /**
   * Widget data key that links a control to the separator ToolItem wrapItem embedded it in, so
   * that a later wrap reuses a live wrapper.
   */
  private static final String DATA_TOOLITEM = "com.rentatix.toolitem";

  private static final String STYLE_CHECK = "check";

  private static final String STYLE_DROPDOWN = "dropdown";

  private static final String STYLE_MINI = "mini";

  private static final String STYLE_UNCOOL = "uncool";

  /**
   * Shared by all instances and loaded lazily; only its bounds are used, to derive the cool bar
   * height.
   */
  private static Image dummyImage;

  /**
   * background height of cool items is primarily based on height of item Image.
   * If no Images are used the icon size configuration must be used.
   * <p>
   * as item bounds does not regard internal housekeeping (borders, padding,
   * etc), we add this upon the image bounds.
   * 
   * 
   */
  protected static final int GUI_COOLITEMEXTRA = 6;

  /**
   * Gives the image height plus GUI_COOLITEMEXTRA, for example 24 + 6 = 30 for a 24-pixel icon, or
   * 32 if no image could be loaded; while dummyImage stays null, each call tries to load it again.
   */
  protected static int getCoolBarHeight() {
    int height = 32;
    if (dummyImage == null) {
      Display display = DisplayProvider.get().getDisplay();
      dummyImage = SWTTools.getImage("icons/unknown", IWidgetDefinition.class,
          IWidgetDefinition.class.getClassLoader(),
          SWTStageTools.getToolItemIconSize(), display, true);
    }
    if (dummyImage != null) {
      height = dummyImage.getBounds().height + GUI_COOLITEMEXTRA;
    }
    return height;
  }

  @Override
  protected Widget basicCreateImplComposite(WidgetItem widgetItem, Object parent) {
    // The mini style is checked before the parent type, so it wins; the marker stored in the
    // widget data lets nested composites detect the mini parent further down.
    if (widgetItem.getWidgetDefinition().isStyle(STYLE_MINI)) {
      Composite mini = new Composite((Composite) parent, SWT.NONE);
      FillLayout layout = new FillLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.spacing = 0;
      mini.setLayout(layout);
      mini.setData(STYLE_MINI, Boolean.TRUE);
      return mini;
    }
    // The CoolItem link is recorded so that layout and disposal can later find the CoolItem
    // hosting this toolbar.
    if (parent instanceof CoolBar) {
      ToolBar toolBar = new ToolBar((CoolBar) parent, SWT.FLAT);
      CoolItem coolItem = new CoolItem((CoolBar) parent, SWT.NONE);
      coolItem.setControl(toolBar);
      setCoolItem(toolBar, coolItem);
      return toolBar;
    }
    // A composite nested in a ToolBar shows only as a separator and gets no widget of its own.
    if (parent instanceof ToolBar) {
      new ToolItem((ToolBar) parent, SWT.SEPARATOR);
      return null;
    }
    if (Boolean.TRUE.equals(((Widget) parent).getData(STYLE_MINI))) {
      return null;
    }
    Composite container = (Composite) parent;
    IWidgetDefinition wdef = widgetItem.getWidgetDefinition();
    // At top level, "uncool" yields a plain ToolBar; any other style yields a CoolBar.
    if (wdef.isStyle(STYLE_UNCOOL)) {
      return new ToolBar(container, SWT.FLAT);
    } else {
      return new CoolBar(container, SWT.FLAT);
    }
  }

  @Override
  protected Widget basicCreateImplPrimitive(final WidgetItem widgetItem,
      Object parent) {
    ToolItem toolItem = null;
    Label label = null;
    Button mybutton = null;
    Composite parentContainer = (Composite) parent;
    //
    // allocate item state from config
    //
    IWidgetDefinition wdef = widgetItem.getWidgetDefinition();
    boolean separator = wdef.isStyle("separator");
    boolean check = wdef.isStyle(STYLE_CHECK);
    EnumIconSize iconSize = getIconSize(widgetItem);
    Image icon = SWTWidgetTools.getImage(wdef, iconSize,
        parentContainer.getDisplay(), false);
    String label_text = wdef.getLabel();
    //
    // allocate the widget for this item
    //
    if (parent instanceof ToolBar) {
      int style;
      // A separator beats check; check together with dropdown gives DROP_DOWN; check alone gives
      // CHECK. A dropdown style without check still gives PUSH.
      if (separator) {
        style = SWT.SEPARATOR;
      } else if (check && wdef.isStyle(STYLE_DROPDOWN)) {
        style = SWT.DROP_DOWN;
      } else if (check) {
        style = SWT.CHECK;
      } else {
        style = SWT.PUSH;
      }
      // use buttons on windows if no image is provided and this is not
      // a separator
      if (SWT.getPlatform().equals("win32") && (icon == null) && !separator) {
        mybutton = new Button(parentContainer, style | SWT.FLAT);
        mybutton.setText(label_text);
        mybutton.pack();
      } else {
        // use tool items
        toolItem = new ToolItem((ToolBar) parent, style);
        // Separators get neither text nor image; other items show the image when one exists and
        // otherwise the label text.
        if (!separator) {
          if (icon == null) {
            toolItem.setText(label_text);
          } else {
            toolItem.setImage(icon);
            toolItem.setDisabledImage(SWTWidgetTools.getImageDisabled(wdef,
                iconSize, toolItem.getDisplay(), false));
          }
        }
      }
    } else if (parent instanceof CoolBar) {
      // A primitive placed directly in a CoolBar is only logged, so no widget is created and null
      // is returned.
      PACKAGE.Log.log(Level.WARN, "toolbar widget " + wdef.getId()
          + " declaration error (parent may not be CoolBar)");
    } else {
      // Outside toolbars, separators produce nothing, and other items become a packed Label whose
      // icon is loaded again through the label's display.
      if (!separator) {
        label = new Label(parentContainer, SWT.NONE);
        icon = SWTWidgetTools.getImage(wdef, iconSize, label.getDisplay(), false);
        if (icon != null) {
          label.setImage(icon);
        } else {
          label.setText(label_text);
        }
        label.pack();
      }
    }

    // Picks whichever widget was created; the result is null for CoolBar parents and for
    // separators outside toolbars.
    Widget controlWidget = (toolItem != null) ? toolItem : ((label != null) ? label
        : mybutton);
    //
    // manage the widget selection
    //
    if (controlWidget != null) {
      controlWidget.addListener(SWT.Selection, new Listener() {

        @Override
        public void handleEvent(Event event) {
          // ignore clicks on the arrow of drop down items
          if ((event.detail == SWT.ARROW)) {
            return;
          }
          try {
            widgetItem.invoke("select", Args.create());
            // Only CHECK-style widgets call touch after select, so DROP_DOWN items built from
            // check definitions do not.
            if ((event.widget.getStyle() & SWT.CHECK) != 0) {
              widgetItem.touch();
            }
          } catch (MethodException e) {
            // Reports the exception wrapped inside the MethodException when there is one,
            // otherwise the MethodException itself.
            Exception cause;
            if (e.getCause() instanceof Exception) {
              cause = (Exception) e.getCause();
            } else {
              cause = e;
            }
            ExceptionHandler.get().handleException(cause);
          } catch (Exception e) {
            ExceptionHandler.get().handleException(e);
          }

        }
      });
    }
    return controlWidget;
  }

  @Override
  protected void basicCreateWidgetItemChildren(IWidgetItem widgetItem,
      IWidgetDefinition[] wdefs, Object parent, IWidgetItemCustomizer customizer) {
    Composite parentContainer = (Composite) parent;
    for (int i = 0; i < wdefs.length; i++) {
      IWidgetDefinition wdefChild = wdefs[i];
      //
      // resolve the factory that should create the item
      //
      IWidgetItemFactory factory;
      // A child with an empty type reuses its parent item's factory; other children look up a
      // factory by type name, and a child whose lookup returns null is skipped without notice.
      String wdefType = wdefChild.getType();
      if (StringTools.isEmpty(wdefType)) {
        factory = widgetItem.getFactory();
      } else {
        factory = WidgetItemOutlet.get().lookupWidgetItemFactory(wdefType);
      }
      //
      // creation of item hierarchy
      //
      if (factory != null) {
        // will do the nesting via calls to our worker method
        IWidgetItem childItem = factory.createWidgetItem(widgetItem, parent,
            wdefChild, customizer);
        // A control placed in a ToolBar must be embedded in a tool item to be shown; wrapItem
        // leaves ToolItems and ToolBars alone.
        if (parent instanceof ToolBar) {
          wrapItem(parentContainer, (Widget) childItem.getImpl());
        }
      }
    }
    if (parent instanceof CoolBar) {
      // for a coolbar we have to set the the layout after construction
      //
      CoolBar coolBar = (CoolBar) parent;
      // Rewrites the first slots of the order with the index of each child's CoolItem, following
      // the order of the children. For example, children whose CoolItems sit at indices 2 and 0
      // make the order begin [2, 0]; the remaining slots keep their values from getItemOrder.
      int[] itemOrder = coolBar.getItemOrder();
      IWidgetItem[] widgetItems = widgetItem.getWidgetItems();
      if (widgetItems != null) {
        int index = 0;
        for (int i = 0; i < widgetItems.length; i++) {
          IWidgetItem childWidgetItem = widgetItems[i];
          Widget childWidget = (Widget) childWidgetItem.getImpl();
          CoolItem coolItem = getCoolItem(childWidget);
          if (coolItem != null) {
            itemOrder[index] = coolBar.indexOf(coolItem);
            index++;
          }
        }
      }
      int[] wrapIndices = coolBar.getWrapIndices();
      // items without a size get the default height
      Point[] coolItemSizes = coolBar.getItemSizes();
      // calculate the default size
      for (Point size : coolItemSizes) {
        // Items reporting a height of 0 get the default cool bar height; the Point objects are
        // changed in place and then passed to setItemLayout.
        if (size.y == 0) {
          size.y = getCoolBarHeight();
        }
      }
      coolBar.setItemLayout(itemOrder, wrapIndices, coolItemSizes);
    } else if (parent instanceof ToolBar) {
      // for a toolbar we have to layout
      ToolBar toolBar = (ToolBar) parent;
      // The toolbar is packed first so that computeSize reflects its items; when a CoolItem hosts
      // it, the preferred size comes from the toolbar height, and the minimum height comes from
      // getCoolBarHeight.
      toolBar.pack();
      CoolItem coolItem = getCoolItem(toolBar);
      if (coolItem != null) {
        int minHeight = getCoolBarHeight();
        Point ps = toolBar.computeSize(SWT.DEFAULT,
            SWTStageTools.getToolBarHeight());
        coolItem.setPreferredSize(coolItem
            .computeSize(ps.x, ps.y));
        coolItem.setMinimumSize(ps.x, minHeight);
      }
    } else if (parent instanceof Composite) {
      Composite composite = (Composite) parent;
      composite.pack();
    }
  }

  @Override
  protected void basicDisposeImpl(WidgetItem widgetItem) {
    // The CoolItem created together with a toolbar is a separate child of the CoolBar, so it is
    // disposed here before the superclass disposes the toolbar.
    Widget impl = (Widget) widgetItem.getImpl();
    if (impl != null) {
      CoolItem coolItem = getCoolItem(impl);
      if (coolItem != null) {
        coolItem.dispose();
      }
    }
    super.basicDisposeImpl(widgetItem);
  }

  /**
   * The tip is evaluated as a template with empty arguments, and a failed evaluation keeps the raw
   * text. A shortcut stored on the "select" callback is appended in brackets. A null tip stays
   * null.
   */
  protected String createTipLabel(IWidgetItem widgetItem) {
    String label = widgetItem.getWidgetDefinition().getTip();
    if (label != null) {
      try {
        label = (String) TemplateEvaluator.get().evaluate(label, Args.create());
      } catch (EvaluationException e) {
        // ignore (do nothing)
      }
      IMethodHandler target = widgetItem.getWidgetDefinition().getCallback(
          "select");
      if (target instanceof IAttributeSupport) {
        Shortcut shortcut = Shortcut.get((IAttributeSupport) target);
        if (shortcut != null) {
          label = label + " ["
              + SWTTools.translateModifiers(shortcut.getShortcut()) + "]";
        }
      }
    }
    return label;
  }

  protected CoolItem getCoolItem(Widget widget) {
    // Disposed widgets return null, because reading data from a disposed SWT widget throws.
    if ((widget == null) || widget.isDisposed()) {
      return null;
    }
    return (CoolItem) widget.getData(DATA_COOLITEM);
  }

  protected EnumIconSize getIconSize(IWidgetItem widgetItem) {
    EnumIconSize iconSize;
    // Any value that is neither a String nor an EnumIconSize, including null, falls back to the
    // stage's tool item icon size, and so does a FieldException.
    try {
      Object field = widgetItem.getValue(ATTR_ICONSIZE);
      if (field instanceof String) {
        iconSize = EnumIconSize.META
            .getItemOrDefault((String) field);
      } else if (field instanceof EnumIconSize) {
        iconSize = (EnumIconSize) field;
      } else {
        iconSize = SWTStageTools.getToolItemIconSize();
      }
    } catch (FieldException e) {
      iconSize = SWTStageTools.getToolItemIconSize();
    }
    return iconSize;
  }

  protected void setCoolItem(Widget widget, CoolItem item) {
    widget.setData(DATA_COOLITEM, item);
  }

  protected void updateButton(Button button, IWidgetItem widgetItem,
      AttributeChangedEvent event) {
    // Each section runs only when its attribute changed. The enabled state comes from
    // isInvokeEnabled("select"), defaults to true if that check throws, and is set only when it
    // differs.
    if (isAttributeChanged(event, "enabled")) {
      boolean enabled;
      try {
        enabled = widgetItem.isInvokeEnabled(
            "select", Args.create());
      } catch (Exception e) {
        enabled = true;
      }
      if (button.getEnabled() != enabled) {
        button.setEnabled(enabled);
      }
    }
    // Only CHECK buttons take a checked state. A null value fails when unboxed to boolean, and
    // that failure, like any other read error, gives false.
    if (isAttributeChanged(event, "checked") && ((button.getStyle() & SWT.CHECK) != 0)) {
      boolean checked;
      try {
        checked = (Boolean) widgetItem.getValue("checked");
      } catch (Exception e) {
        checked = false;
      }
      button.setSelection(checked);
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_LABEL)) {
      // The label text is applied only when there is no image and the item is not a separator, so
      // buttons with icons keep showing only the icon.
      if ((button.getImage() == null)
          && !widgetItem.getWidgetDefinition().isStyle(
              "separator")) {
        String label = widgetItem.getWidgetDefinition().getLabel();
        button.setText(label);
      }
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_TIP)) {
      String tip = createTipLabel(widgetItem);
      button.setToolTipText(tip);
    }
  }

  /**
   * ToolItems, Buttons and Labels are updated in place; any other widget, such as a ToolBar,
   * CoolBar or Composite, causes a full rebuild through updateToolBar.
   */
  protected void updateImpl(WidgetItem widgetItem, AttributeChangedEvent event) {
    Widget widget = (Widget) widgetItem.getImpl();
    if (widget == null) {
      return;
    }
    if (widget instanceof ToolItem) {
      updateToolItem((ToolItem) widget, widgetItem, event);
    } else if (widget instanceof Button) {
      updateButton((Button) widget, widgetItem, event);
    } else if (widget instanceof Label) {
      updateLabel((Label) widget, widgetItem, event);
    } else {
      updateToolBar(widgetItem);
    }
  }

  protected void updateLabel(Label label, IWidgetItem widgetItem,
      AttributeChangedEvent event) {
    if (isAttributeChanged(event, "enabled")) {
      boolean enabled;
      try {
        enabled = widgetItem.isInvokeEnabled(
            "select", Args.create());
      } catch (Exception e) {
        enabled = true;
      }
      if (label.getEnabled() != enabled) {
        label.setEnabled(enabled);
      }
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_LABEL)) {
      if ((label.getImage() == null)
          && !widgetItem.getWidgetDefinition().isStyle(
              "separator")) {
        String labelField = widgetItem.getWidgetDefinition().getLabel();
        label.setText(labelField);
      }
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_TIP)) {
      String tip = createTipLabel(widgetItem);
      label.setToolTipText(tip);
    }
  }

  /**
   * Walks up to the first ancestor that has an impl; if there is none, nothing happens.
   */
  protected void updateToolBar(WidgetItem widgetItem) {
    //
    // find the first parent item that has an implementation
    //
    WidgetItem parentItem = widgetItem;
    while ((parentItem != null) && (parentItem.getImpl() == null)) {
      parentItem = (WidgetItem) parentItem.getParent();
    }
    if (parentItem == null) {
      return;
    }
    Composite parent = (Composite) parentItem.getImpl();
    if ((parent == null) || (parent.isDisposed())) {
      // A disposed container is recreated under its parent's impl instead of being rebuilt in
      // place.
      basicCreateImpl(parentItem, parentItem.getParent().getImpl());
    } else {
      try {
        // Redraw is turned off during the rebuild, and the finally block turns it back on even if
        // creating the children throws.
        parent.getShell().setRedraw(false);
        // Tool items and cool items are disposed first, then the remaining child controls (wrapped
        // buttons and labels, nested toolbars), and the children are then created again from the
        // definition.
        if (parent instanceof ToolBar) {
          for (ToolItem item : ((ToolBar) parent).getItems()) {
            item.dispose();
          }
        } else if (parent instanceof CoolBar) {
          for (CoolItem item : ((CoolBar) parent).getItems()) {
            item.dispose();
          }
        }
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
          children[i].dispose();
        }
        createWidgetItemChildren(parentItem,
            parentItem.getWidgetDefinition(), parent,
            getCustomizer(parentItem));
      } finally {
        parent.getShell().setRedraw(true);
      }
    }
  }

  protected void updateToolItem(ToolItem toolItem, IWidgetItem widgetItem,
      AttributeChangedEvent event) {
    if (isAttributeChanged(event, "enabled")) {
      boolean enabled;
      try {
        enabled = widgetItem.isInvokeEnabled(
            "select", Args.create());
      } catch (Exception e) {
        enabled = true;
      }
      if (toolItem.getEnabled() != enabled) {
        toolItem.setEnabled(enabled);
      }
    }
    if (isAttributeChanged(event, "checked")
        && ((toolItem.getStyle() & SWT.CHECK) != 0)) {
      boolean checked;
      try {
        checked = (Boolean) widgetItem.getValue("checked");
      } catch (Exception e) {
        checked = false;
      }
      toolItem.setSelection(checked);
    }
    // The icon is replaced only when a non-null icon is a different object from the current one; a
    // null result leaves the current image in place.
    if (isAttributeChanged(event, IPresentationSupport.ATTR_ICON)) {
      EnumIconSize iconSize = getIconSize(widgetItem);
      Image icon = SWTWidgetTools.getImage(widgetItem.getWidgetDefinition(),
          iconSize, toolItem.getDisplay(), false);
      if (icon != null) {
        // update the icon
        if (toolItem.getImage() != icon) {
          toolItem.setImage(icon);
          toolItem.setDisabledImage(SWTWidgetTools.getImageDisabled(
              widgetItem.getWidgetDefinition(), iconSize, null, false));
        }
      }
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_LABEL)) {
      if ((toolItem.getImage() == null)
          && !widgetItem.getWidgetDefinition().isStyle(
              "separator")) {
        String label = widgetItem.getWidgetDefinition().getLabel();
        toolItem.setText(label);
      }
    }
    if (isAttributeChanged(event, IPresentationSupport.ATTR_TIP)) {
      String tip = createTipLabel(widgetItem);
      toolItem.setToolTipText(tip);
    }
  }

  /**
   * Null widgets, ToolItems and ToolBars are left alone. A live wrapper is reused without resizing
   * it. A new wrapper takes its width from the control's current size, which is why
   * basicCreateImplPrimitive packs buttons and labels before they reach this method.
   */
  protected void wrapItem(Widget container, Widget widget) {
    if (widget == null) {
      return;
    }
    if (widget instanceof ToolItem) {
      return;
    }
    if (widget instanceof ToolBar) {
      return;
    }
    // embed the control in a separator tool item
    ToolItem toolItem = (ToolItem) widget.getData(DATA_TOOLITEM);
    if ((toolItem == null) || (toolItem.isDisposed())) {
      toolItem = new ToolItem((ToolBar) container, SWT.SEPARATOR);
      toolItem.setWidth(((Control) widget).getSize().x);
      toolItem.setControl((Control) widget);
      widget.setData(DATA_TOOLITEM, toolItem);
    }
  }
}
