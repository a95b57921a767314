package com.rentatix.application.contribution;

import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.ui.Toolkit;

import java.awt.geom.Point2D;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Shared attribute names and builders that put the contribution definitions into SWT menus and
 * controls.
 */
public class WidgetContributionTools {
	public static final String ARG_CONTEXT = "context";

	public static final String ARG_LOCATION = "location";

	public static final String ARG_TARGET = "target";

	/**
	 * Identity key marking a processor as already armed.
	 */
	protected static final Object ATTR_CONTRIBUTOR = new Object();

	/**
	 * Adds shortcut contributions to a view part's control, using the processor as context. It
	 * returns quietly when there is no view part, no component or no control. The built item is
	 * stored under ATTR_CONTRIBUTOR.
	 */
	public static void armProcessor(final IProcessor processor) {
		if (!(processor instanceof IViewPart)) {
			return;
		}
		if (((IViewPart) processor).getComponent() == null) {
			return;
		}
		if (processor.getAttribute(ATTR_CONTRIBUTOR) != null) {
			return;
		}
		final Control control = (Control) ((IViewPart) processor).getComponent().getImpl();
		if (control == null) {
			return;
		}
		// invokeNow runs the widget building through the UI toolkit, since SWT controls may only
		// be touched from their UI thread.
		final IWidgetItem[] built = new IWidgetItem[1];
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				built[0] = WidgetContributionTools.customizeShortcuts(control, processor, null);
			};
		});
		processor.setAttribute(ATTR_CONTRIBUTOR, built[0]);
	}

	/**
	 * Builds a new popup menu; unlike customizeMenu it also passes the location.
	 */
	public static Menu createMenu(Control parent, final Object context, final Object target, final Point2D location) {
		IWidgetDefinition id = WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.contributions.popup");
		IWidgetItemCustomizer customizer = new IWidgetItemCustomizer() {
			@Override
			public void customizeWidgetItem(IWidgetItem widget) {
				widget.setAttribute(ARG_CONTEXT, context);
				widget.setAttribute(ARG_TARGET, target);
				widget.setAttribute(ARG_LOCATION, location);
			}
		};
		Menu menu = new Menu(parent);
		WidgetTools.build(null, menu, id, customizer);
		return menu;
	}

	/**
	 * Customize the existing menu with the popup contributions from <tt>context</tt> and <tt>target</tt>.
	 * 
	 * @param menu
	 *            The menu to add contributions to
	 * @param context
	 *            The context instance for evaluation
	 * @param target
	 *            The target instance for evaluation
	 * 
	 * @return The resulting widget item.
	 */
	public static IWidgetItem customizeMenu(Menu menu, final Object context, final Object target) {
		IWidgetDefinition id = WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.contributions.popup");
		IWidgetItemCustomizer customizer = new IWidgetItemCustomizer() {
			@Override
			public void customizeWidgetItem(IWidgetItem widget) {
				widget.setAttribute(ARG_CONTEXT, context);
				widget.setAttribute(ARG_TARGET, target);
			}
		};
		return WidgetTools.build(null, menu, id, customizer);
	}

	/**
	 * Add all shortcut contributions for <tt>context</tt> and <tt>target</tt> to a control.
	 * 
	 * @param shortcuts
	 *            The control to add the shortcuts to.
	 * @param context
	 *            The context instance to customize the shortcuts
	 * @param target
	 *            The target instance to customize the shortcuts
	 * 
	 * @return The resulting widget item.
	 */
	public static IWidgetItem customizeShortcuts(Control shortcuts, final Object context, final Object target) {
		IWidgetDefinition id = WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.contributions.shortcuts");
		IWidgetItemCustomizer customizer = new IWidgetItemCustomizer() {
			@Override
			public void customizeWidgetItem(IWidgetItem widget) {
				widget.setAttribute(ARG_CONTEXT, context);
				widget.setAttribute(ARG_TARGET, target);
			}
		};
		return WidgetTools.build(null, shortcuts, id, customizer);
	}

	/**
	 * Add all toolbar contributions for <tt>context</tt> and <tt>target</tt> to a control.
	 * 
	 * @param toolbar
	 *            The control to add the toolbar contributions to.
	 * @param context
	 *            The context instance for customization and evaluation
	 * @param target
	 *            The target instance for customization and evaluation
	 * 
	 * @return The resulting widget item.
	 */
	public static IWidgetItem customizeToolbar(Control toolbar, final Object context, final Object target) {
		IWidgetDefinition id = WidgetDefinitionRegistry.get().getWidgetDefinition(
				"com.rentatix.widget.contributions.toolbar");
		IWidgetItemCustomizer customizer = new IWidgetItemCustomizer() {
			@Override
			public void customizeWidgetItem(IWidgetItem widget) {
				widget.setAttribute(ARG_CONTEXT, context);
				widget.setAttribute(ARG_TARGET, target);
			}
		};
		return WidgetTools.build(null, toolbar, id, customizer);
	}

	/**
	 * Returns at once unless ATTR_CONTRIBUTOR is set; a processor with it set must be an IViewPart
	 * with a component, or the casts fail.
	 */
	public static void disarmProcessor(final IProcessor processor) {
		final IWidgetItem found = (IWidgetItem) processor.getAttribute(ATTR_CONTRIBUTOR);
		if (found == null) {
			return;
		}
		processor.removeAttribute(ATTR_CONTRIBUTOR);
		Control shortcuts = (Control) ((IViewPart) processor).getComponent().getImpl();

		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				found.dispose();
			};
		});
	}

	public static Object getContext(IFunctorCall call) {
		return ((IAttributeSupport) call.getReceiver()).getAttribute(ARG_CONTEXT);
	}

	public static Point2D getLocation(IFunctorCall call) {
		return (Point2D) ((IAttributeSupport) call.getReceiver()).getAttribute(ARG_LOCATION);
	}

	/**
	 * Null when the context is not a processor.
	 */
	public static IProcessor getProcessor(IFunctorCall call) {
		Object context = getContext(call);
		if (context instanceof IProcessor) {
			return (IProcessor) context;
		}
		return null;
	}

	/**
	 * An explicit target takes precedence: a null target falls back to the context's selection. A
	 * non-null target that is not a selection gives null without falling back.
	 */
	public static ISelection getSelection(IFunctorCall call) {
		Object target = getTarget(call);
		if (target == null) {
			Object context = getContext(call);
			if (context instanceof ISelectionSupport) {
				return ((ISelectionSupport) context).getSelection();
			}
		} else if (target instanceof ISelection) {
			return (ISelection) target;
		}
		return null;
	}

	public static Object getTarget(IFunctorCall call) {
		return ((IAttributeSupport) call.getReceiver()).getAttribute(ARG_TARGET);
	}

}
