/*
 * Builds keyboard Shortcut objects for widget items whose definition is not composite. It reads
 * the key string from the item's "shortcut" value and registers it with the ShortcutManager found
 * for the parent. Pressing the shortcut invokes the item's "select" method when that method is
 * enabled, and the shortcut is also attached to the "select" callback so tooltip code can look it
 * up. arm and disarm add and remove a listener for the shortcut's destroyed event. When that event
 * fires, onImplDispose unlinks the callback and disposes the owning widget item, which it finds
 * through the widgetItem attribute that setWidgetItem stores on the target.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.CommonWidgetItemFactory;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;

import de.obvara.swt.control.Shortcut;
import de.obvara.swt.control.ShortcutManager;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.SelectionEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;

/**
 * A WidgetItemFactory class for Shortcut instances.
 */
public class SWTShortcutFactory extends CommonWidgetItemFactory {
  /**
   * Key under which setWidgetItem stores the owning widget item on an attribute-supporting target,
   * and under which getWidgetItem reads it back.
   */
  private static final Attribute ATTR_WIDGETITEM = new Attribute("widgetItem");

  /**
   * A single shared listener that keeps no state, so arm and disarm can pass the very same
   * instance when adding and removing it.
   */
  private INotificationListener listenImplDispose = new INotificationListener() {
    public void handleEvent(Event event) {
      onImplDispose((Shortcut) event.getSource());
    }
  };

  @Override
  protected void arm(IWidgetItem widgetItem) {
    super.arm(widgetItem);
    Shortcut impl = (Shortcut) widgetItem.getImpl();
    // Null or disposed impls get no listener, for example when basicCreateImplPrimitive returned
    // null because the shortcut string was empty.
    if ((impl != null) && (!impl.isDisposed())) {
      impl.addNotificationListener(DestroyedEvent.ID, listenImplDispose);
    }
  }

  @Override
  protected Object basicCreateImpl(WidgetItem widgetItem, Object parent) {
    // Composite definitions have no key binding of their own, so they get no impl.
    if (widgetItem.getWidgetDefinition().isComposite()) {
      return null;
    }
    return basicCreateImplPrimitive(widgetItem, parent);
  }

  protected Object basicCreateImplPrimitive(final WidgetItem widgetItem,
      Object parent) {

    try {
      // A null value, an empty string or a FieldException while reading the field all yield null
      // instead of failing creation.
      Object shortcutField = widgetItem.getValue("shortcut");
      if (shortcutField == null) {
        return null;
      }
      String shortcutString = String.valueOf(shortcutField);
      if (StringTools.isEmpty(shortcutString)) {
        return null;
      }
      ShortcutManager manager = ShortcutManager.get(parent);
      Shortcut result = new Shortcut(manager);
      result.setShortcut(shortcutString);
      result.addNotificationListener(SelectionEvent.ID,
          new INotificationListener() {
            public void handleEvent(Event event) {
              try {
                Args args = Args.create();
                // The enabled check runs first, so pressing the key for a disabled action does
                // nothing.
                if (widgetItem
                    .isInvokeEnabled("select", args)) {
                  widgetItem.invoke("select", args);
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
      // link shortcut and action
      IMethodHandler callback = widgetItem.getWidgetDefinition().getCallback(
          "select");
      // Storing the shortcut on the callback lets SWTToolItemFactory.createTipLabel append the key
      // text to the tooltips of items that share this callback.
      if (callback instanceof IAttributeSupport) {
        Shortcut.set((IAttributeSupport) callback, result);
      }
      return result;
    } catch (FieldException e) {
      return null;
    }
  }

  protected void basicDisposeImpl(WidgetItem widgetItem) {
    Shortcut impl = (Shortcut) widgetItem.getImpl();
    if (impl != null) {
      impl.dispose();
    }
    widgetItem.setImpl(null);
  }

  @Override
  protected void disarm(IWidgetItem widgetItem) {
    super.disarm(widgetItem);
    Shortcut impl = (Shortcut) widgetItem.getImpl();
    if ((impl != null) && (!impl.isDisposed())) {
      impl.removeNotificationListener(DestroyedEvent.ID, listenImplDispose);
    }
  }

  protected WidgetItem getWidgetItem(Object widgetTarget) {
    if (widgetTarget == null) {
      return null;
    }
    return (WidgetItem) ((IAttributeSupport) widgetTarget)
        .getAttribute(ATTR_WIDGETITEM);
  }

  /**
   * Clears the shortcut from the callback so tooltips stop showing the key, and clears the impl
   * before disposing the item; the item is found only through the attribute set by setWidgetItem,
   * otherwise nothing happens.
   */
  protected final void onImplDispose(Shortcut impl) {
    WidgetItem widgetItem = getWidgetItem(impl);
    if (widgetItem == null) {
      return;
    }
    // detach shortcut and action
    //
    IMethodHandler callback = widgetItem.getWidgetDefinition().getCallback(
        "select");
    if (callback instanceof IAttributeSupport) {
      Shortcut.set((IAttributeSupport) callback, null);
    }
    widgetItem.setImpl(null);
    widgetItem.dispose();
  }

  /**
   * A null target is ignored; a non-null target that does not implement IAttributeSupport throws
   * ClassCastException.
   */
  protected void setWidgetItem(Object widgetTarget, WidgetItem widgetItem) {
    if (widgetTarget != null) {
      ((IAttributeSupport) widgetTarget).setAttribute(ATTR_WIDGETITEM,
          widgetItem);
    }
  }

}
