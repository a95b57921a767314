/*
 * Builds a drop-down tool item on a ToolBar whose arrow opens a pop-up menu of child items, and
 * whose main part runs whichever child item was chosen last. basicCreateImplComposite creates the
 * ToolItem and the pop-up Menu, links the menu back to the tool item through menu data, and
 * returns the menu as the implementation. basicCreateWidgetItemChildren then builds the menu
 * items, preselects the first one, and adds a listener so that picking an item makes it current.
 * setSelectedItem stores that item on the tool item under "selectedItem" and copies its icon and
 * evaluated label (as tooltip) onto the tool item. Menu texts and enabled states are recomputed
 * each time the menu is shown.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A {@link ToolItem} with {@link SWT#DROP_DOWN} containing menuitems.
 */
public class SWTToolItemMenuFactory extends SWTCompositeWidgetFactory {

    /**
     * Fallback handed to Converter.asBoolean when a definition gives no usable applySelectedItem
     * value, so items update the tool item unless they opt out.
     */
    private static final boolean DEFAULT_APPLYSELECTEDITEM = true;
    private static final String PROP_APPLYSELECTEDITEM = "applySelectedItem";

    /**
     * Expects menuItem to carry its IWidgetItem under DATA_WIDGETITEM, which the child creation of
     * the superclass is relied on to set.
     */
    protected static void setSelectedItem(final ToolItem toolItem, final Widget menuItem) {
        IWidgetItem wi = (IWidgetItem) menuItem.getData(DATA_WIDGETITEM);
        IWidgetDefinition wd = wi.getWidgetDefinition();

        try {
            boolean applySelectedItem = Converter.asBoolean(
                    (String) wd.getValue(PROP_APPLYSELECTEDITEM), DEFAULT_APPLYSELECTEDITEM);
            if (!applySelectedItem) {
                return;
            }
        } catch (FieldException e) {
            // A FieldException while reading the property is treated as a programming error, not
            // as a reason to skip the update.
            throw new UnreachableCodeError();
        }

        // The tool item's own selection listener reads this key back to decide what a click on the
        // main part runs.
        toolItem.setData("selectedItem", wi);
        String iconName = wd.getIconName();
        if (iconName != null) {
            // TODO do this only once
            toolItem.setImage(SWTTools.getImage(iconName, null, wd.getClassLoader(),
                    SWTStageTools.getToolItemIconSize(), toolItem.getDisplay(), false));
            toolItem.setDisabledImage(SWTTools.getImageDisabled(iconName, null,
                    wd.getClassLoader(), SWTStageTools.getToolItemIconSize(), toolItem
                            .getDisplay(), false));
        }

        // If template evaluation fails the raw label text is kept; a null label leaves the tooltip
        // unset.
        String label = wd.getLabel();
        if (label != null) {
            try {
                label = (String) TemplateEvaluator.get().evaluate(label, Args.create());
            } catch (EvaluationException e2) {
                // ignore
            }
        }
        toolItem.setToolTipText(label);
    }

    public SWTToolItemMenuFactory() {
    }

    @Override
    protected Widget basicCreateImplComposite(final WidgetItem wi, Object parent) {
        // A ToolItem can only be constructed inside a ToolBar, so any other parent is rejected up
        // front.
        if (!(parent instanceof ToolBar)) {
            throw new IllegalArgumentException("toolitemmenu needs ToolBar parent");
        }
        final ToolBar toolBar = (ToolBar) parent;
        final ToolItem toolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        IWidgetDefinition wd = wi.getWidgetDefinition();

        String iconName = wd.getIconName();
        if (iconName != null) {
            // TODO do this only once
            toolItem.setImage(SWTTools.getImage(iconName, null, wd.getClassLoader(),
                    SWTStageTools.getToolItemIconSize(), toolItem.getDisplay(), false));
            toolItem.setDisabledImage(SWTTools.getImageDisabled(iconName, null,
                    wd.getClassLoader(), SWTStageTools.getToolItemIconSize(), toolItem
                            .getDisplay(), false));
        }

        // The pop-up is parented to the shell because Menu(Decorations, int) needs a shell-type
        // parent, not the toolbar.
        final Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        // Back-link that basicCreateWidgetItemChildren uses to find the tool item from the menu it
        // receives as the implementation.
        menu.setData("com.rentatix.toolitem", toolItem);
        menu.addMenuListener(MenuListener.menuShownAdapter(e -> {
            for (MenuItem menuItem : menu.getItems()) {
                IWidgetItem wi1 = (IWidgetItem) menuItem.getData(DATA_WIDGETITEM);
                IWidgetDefinition wd1 = wi1.getWidgetDefinition();
                String label = wd1.getLabel();
                if (label != null) {
                    try {
                        label = (String) TemplateEvaluator.get().evaluate(label, Args.create());
                    } catch (EvaluationException e1) {
                        // ignore
                    }
                }
                // SWT's MenuItem.setText rejects null, so an item without a label shows empty
                // text.
                menuItem.setText(label != null ? label : "");
                boolean invokeEnabled;
                try {
                    invokeEnabled = wi1.isInvokeEnabled("select", Args.create());
                } catch (MethodException e1) {
                    // If the enablement check itself fails, the item stays enabled rather than
                    // becoming unusable.
                    invokeEnabled = true;
                }
                menuItem.setEnabled(invokeEnabled);
            }
        }));

        toolItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // The arrow part of the drop-down opens the menu just below the tool item; any other
            // selection runs the stored item.
            if (e.detail == SWT.ARROW) {
                Rectangle ir = toolItem.getBounds();
                // Bottom-left corner of the tool item in toolbar coordinates, e.g. bounds x=40,
                // y=2, height=22 give (40, 24), which toDisplay turns into screen coordinates.
                Point pt = new Point(ir.x, ir.y + ir.height);
                menu.setLocation(toolBar.toDisplay(pt));
                menu.setVisible(true);
            } else {
                // Stays null while the menu has no items, so a click then does nothing.
                WidgetItem wi2 = (WidgetItem) toolItem.getData("selectedItem");
                if (wi2 != null) {
                    try {
                        if (wi2.isInvokeEnabled("select", Args.create())) {
                            wi2.invoke("select", Args.create());
                        }
                    } catch (de.obvara.tools.reflect.MethodException e1) {
                        // The wrapped cause is reported when there is one, so the handler sees the
                        // real failure of the invoked method.
                        Exception ee =
                                (e1.getCause() instanceof Exception ? (Exception) e1.getCause() : e1);
                        ExceptionHandler.get().handleException(ee);
                    }
                }
            }
        }));

        // The menu, not the tool item, becomes the implementation, so child menu items are created
        // inside it.
        return menu;
    }

    @Override
    protected Widget basicCreateImplPrimitive(final WidgetItem wi, Object parent) {
        throw new UnsupportedOperationException(
                "toolitemmenu only allows \"menuitem\" children");
    }

    @Override
    protected void basicCreateWidgetItemChildren(final IWidgetItem parent,
            final IWidgetDefinition[] children, final Object args,
            final IWidgetItemCustomizer customizer) {
        // Children are created first so the menu already holds its items when the first one is
        // preselected below.
        super.basicCreateWidgetItemChildren(parent, children, args, customizer);

        Menu menu = (Menu) parent.getImpl();
        ToolItem item = (ToolItem) menu.getData("com.rentatix.toolitem");
        // With an empty menu no item is preselected and the tool item keeps the icon set at
        // creation.
        if (menu.getItemCount() > 0) {
            // select first by default
            setSelectedItem(item, menu.getItem(0));
        }

        // One listener instance is shared by every menu item; e.widget tells which item was
        // picked.
        SelectionListener updateSelectionListener = SelectionListener
                .widgetSelectedAdapter(e -> setSelectedItem(item, e.widget));

        // TODO remove on dispose
        // rebind all items to new update listener
        for (MenuItem mi : menu.getItems()) {
            mi.addSelectionListener(updateSelectionListener);
        }
    }
}
