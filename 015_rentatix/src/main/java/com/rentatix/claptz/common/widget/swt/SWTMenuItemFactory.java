/*
 * Builds SWT menus from widget definitions. A composite becomes a menu bar on a Shell, a cascade
 * item with a drop-down submenu inside a Menu, or a pop-up menu on a Control. A primitive becomes
 * a push or check item wired to the "select" callback, with enablement, check state, shortcut text
 * and icon. The contents of a submenu are built lazily: a menu-shown listener disposes its items
 * and recreates them each time it opens, marking the menu in constructing while it does so. A
 * requested separator is inserted before the next item only when the menu already has items.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.IWidgetItemFactory;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.WidgetItemOutlet;

import de.obvara.swt.control.Shortcut;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class SWTMenuItemFactory extends SWTCompositeWidgetFactory {
	/**
	 * The menu the shown listener is filling right now, or null; basicCreateWidgetItemChildren
	 * uses it to build that menu at once instead of deferring it again.
	 */
	private Menu constructing;
	private MenuListener listenMenuShown = new MenuAdapter() {
		@Override
		public void menuShown(MenuEvent e) {
			Menu menu = (Menu) e.widget;
			MenuItem[] children = menu.getItems();
			for (int j = 0; j < children.length; j++) {
				// Each showing starts from an empty menu, so items never pile up across openings.
				children[j].dispose();
			}
			try {
				// Cleared first so a request left from earlier building cannot put a separator at
				// the top.
				setSeparatorRequested(false);
				setConstructing(menu);
				WidgetItem widgetItem = getWidgetItem(menu);
				IWidgetDefinition[] widgetDefinitions = widgetItem
						.getWidgetDefinition().getWidgetDefinitions();
				IWidgetItemCustomizer customizer = getCustomizer(widgetItem);
				basicCreateWidgetItemChildrenDeferred(widgetItem,
						widgetDefinitions, e.widget, customizer);
			} finally {
				// Cleared in finally, so an exception while building does not leave this menu
				// marked as constructing.
				setConstructing(null);
			}
		}
	};

	@Override
	protected Widget basicCreateImplComposite(WidgetItem widgetItem,
			final Object parentMenu) {
		// On a Shell the menu becomes that shell's menu bar.
		if (parentMenu instanceof Shell) {
			Menu result = new Menu((Shell) parentMenu, SWT.BAR);
			((Shell) parentMenu).setMenuBar(result);
			return result;
		}
		if (parentMenu instanceof Menu) {
			Menu parent = (Menu) parentMenu;
			if (isSeparatorRequested()) {
				// A separator is added only after existing items, so a menu never begins with one;
				// the request is cleared either way.
				if (parent.getItemCount() > 0) {
					new MenuItem(parent, SWT.SEPARATOR);
				}
				setSeparatorRequested(false);
			}
			final MenuItem item = new MenuItem(parent, SWT.CASCADE);
			// The drop-down is created on the parent's shell and attached to the cascade item.
			Menu child = new Menu(parent.getShell(), SWT.DROP_DOWN);
			item.setMenu(child);
			String labelValue = widgetItem.getWidgetDefinition().getLabel();
			item.setText(labelValue == null ? "" : labelValue);
			// An empty definition leaves its cascade item disabled.
			item.setEnabled(!widgetItem.getWidgetDefinition().isEmpty());
			// Icons are set only for cascade items that are not in a menu bar.
			if ((parent.getStyle() & SWT.BAR) == 0) {
				Image image = SWTWidgetTools.getImage(widgetItem
						.getWidgetDefinition(), EnumIconSize.SMALL, parent
						.getDisplay(), true);
				item.setImage(image);
			}
			return child;
		}
		if (parentMenu instanceof Control) {
			Control control = (Control) parentMenu;
			// On any other Control a pop-up menu is created for that control.
			return new Menu(control);
		}
		throw new IllegalStateException("illegal parent for menu");
	}

	@Override
	protected Widget basicCreateImplPrimitive(WidgetItem widgetItem,
			final Object parentMenu) {
		Menu parent = (Menu) parentMenu;
		if (isSeparatorRequested()) {
			if (parent.getItemCount() > 0) {
				new MenuItem(parent, SWT.SEPARATOR);
			}
			setSeparatorRequested(false);
		}
		// With index at -1 the first branch below is taken and the item is appended.
		int index = -1;
		IWidgetDefinition widgetDefinition = widgetItem.getWidgetDefinition();
		final MenuItem item;
		boolean isCheck = widgetDefinition.isStyle("check"); //$NON-NLS-1$
		final WidgetItem menuItem = widgetItem;
		int style = isCheck ? SWT.CHECK : SWT.PUSH;
		if (index == -1) {
			item = new MenuItem(parent, style);
		} else {
			item = new MenuItem(parent, style, index);
		}
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					menuItem.invoke("select", Args.create());
				} catch (MethodException e) {
					Exception wrapped = (Exception) (e.getCause() instanceof Exception ? e
							.getCause() : e);
					ExceptionHandler.get().handleException(wrapped);
				} catch (Exception e) {
					ExceptionHandler.get().handleException(e);
				}
			}
		});
		boolean invokeEnabled = true;
		try {
			invokeEnabled = menuItem.isInvokeEnabled("select", Args.create());
		} catch (Exception e) {
			invokeEnabled = true;
		}
		if (item.getEnabled() != invokeEnabled) {
			item.setEnabled(invokeEnabled);
		}
		if (isCheck) {
			boolean checkValue;
			try {
				checkValue = (Boolean) menuItem.getValue("checked");
			} catch (Exception e) {
				checkValue = false;
			}
			item.setSelection(checkValue);
		}
		String labelValue = widgetDefinition.getLabel();
		labelValue = labelValue == null ? "" : labelValue;
		IMethodHandler facility = widgetItem.getWidgetDefinition().getCallback(
				"select");
		// A shortcut is found only when the select callback carries attributes.
		if (facility instanceof IAttributeSupport) {
			Shortcut shortcut = Shortcut
					.get((IAttributeSupport) facility);
			if (shortcut != null) {
				item.setAccelerator(shortcut.getAccelerator());
				// The tab separates the label from the key text, for example "Save" followed by a
				// tab and the translated modifier keys.
				labelValue += "\t"
						+ SWTTools.translateModifiers(shortcut
								.getShortcut());
			}
		}
		item.setText(labelValue);
		Image image = item.getImage();
		Image labelImage = SWTWidgetTools.getImage(widgetDefinition,
				EnumIconSize.SMALL, item.getDisplay(), true);
		if (image != labelImage) {
			item.setImage(labelImage);
		}
		return item;
	}

	@Override
	protected void basicCreateWidgetItemChildren(IWidgetItem widgetItem,
			IWidgetDefinition[] widgetDefinitions, Object parentImpl,
			IWidgetItemCustomizer customizer) {
		// for submenu, defer the creation of commands until menu is shown
		final Menu parent = (Menu) parentImpl;
		// Submenus not being filled right now are deferred to the shown listener; top-level menus
		// and the menu under construction are filled at once.
		if (parent.getParentMenu() != null && getConstructing() != parent) {
			// reinsert listener here
			parent.removeMenuListener(listenMenuShown);
			// Removing first keeps the listener registered once, so repeated calls do not rebuild
			// the menu several times per showing.
			parent.addMenuListener(listenMenuShown);
		} else {
			basicCreateWidgetItemChildrenDeferred(widgetItem, widgetDefinitions,
					parentImpl, customizer);
		}
	}

	protected void basicCreateWidgetItemChildrenDeferred(
			IWidgetItem widgetItem, IWidgetDefinition[] widgetDefinitions,
			Object parentImpl, IWidgetItemCustomizer customizer) {
		for (int i = 0; i < widgetDefinitions.length; i++) {
			IWidgetDefinition widgetDefinition = widgetDefinitions[i];
			String type = widgetDefinition.getType();
			IWidgetItemFactory factory;
			if (StringTools.isEmpty(type)) {
				// An untyped definition reuses the parent item's factory; a typed one is looked
				// up, and types with no factory are skipped.
				factory = widgetItem.getFactory();
			} else {
				factory = WidgetItemOutlet.get().lookupWidgetItemFactory(type);
			}
			if (factory != null) {
				factory.createWidgetItem(widgetItem, parentImpl,
						widgetDefinition, customizer);
			}
		}
	}

	protected Menu getConstructing() {
		return constructing;
	}

	protected void setConstructing(Menu constructing) {
		this.constructing = constructing;
	}

	protected void updateImpl(WidgetItem widgetItem, AttributeChangedEvent event) {
		Widget impl = (Widget) widgetItem.getImpl();
		// walk up to the nearest item whose impl is a menu
		while (!(impl instanceof Menu) && widgetItem.getParent() != null) {
			widgetItem = (WidgetItem) widgetItem.getParent();
			impl = (Widget) widgetItem.getImpl();
		}
		if (!(impl instanceof Menu)) {
			return;
		}
		Menu menu = (Menu) impl;
		// Disposed or hidden menus are skipped.
		if (menu.isDisposed() || !menu.isVisible())
			return;
		MenuItem[] children = menu.getItems();
		for (int j = 0; j < children.length; j++) {
			children[j].dispose();
		}
		if (menu.getParentItem() != null) {
			// The cascade item that opens this menu is disabled when the definition has no
			// entries.
			menu.getParentItem().setEnabled(
					!widgetItem.getWidgetDefinition().isEmpty());
		}
		// Reset so the rebuilt items do not start with a separator.
		setSeparatorRequested(false);
		basicCreateWidgetItemChildrenDeferred(widgetItem, widgetItem
				.getWidgetDefinition().getWidgetDefinitions(), menu,
				getCustomizer(widgetItem));
	}

}
