/*
 * Builds widget definitions into three slots: toolbar, shortcuts and popup. Each slot is wrapped
 * in a group whose "visible" condition is the supports handler, and a final generic hook runs
 * outside any group. Subclasses override the declare hooks and supports(context, target), and
 * their actions come from a registry created on first use and filled by declareActions. The static
 * handlers read the context and target attributes from the evaluated widget item and test the
 * target selection's size and type, for use as conditions in subclass definitions.
 */
package com.rentatix.application.contribution;

import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SelectionTools;
import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.IWidgetDefinitionsFactory;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

public abstract class CommonWidgetDefinitionsFactory implements IWidgetDefinitionsFactory {
	/**
	 * The receiver must implement IAttributeSupport, or the cast throws; a target that is not an
	 * ISelection, null included, counts as empty, so this answers true.
	 */
	protected static IMethodHandler isSelectionEmpty = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			if (!(target instanceof ISelection)) {
				return true;
			}
			return ((ISelection) target).isEmpty();
		}
	};
	/**
	 * The exact inverse of isSelectionEmpty, including for a non-selection target, which gives
	 * false.
	 */
	protected static IMethodHandler isSelectionEmptyNot = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			if (!(target instanceof ISelection)) {
				return false;
			}
			return !((ISelection) target).isEmpty();
		}
	};
	/**
	 * True only for a selection holding two or more items; a non-selection target gives false.
	 */
	protected static IMethodHandler isSelectionMulti = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			if (!(target instanceof ISelection)) {
				return false;
			}
			return ((ISelection) target).getSize() > 1;
		}
	};
	/**
	 * The inverse of isSelectionMulti: a non-selection target gives true, as do empty and single
	 * selections.
	 */
	protected static IMethodHandler isSelectionMultiNot = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			if (!(target instanceof ISelection)) {
				return true;
			}
			return ((ISelection) target).getSize() <= 1;
		}
	};
	/**
	 * True only when a selection holds exactly one item.
	 */
	protected static IMethodHandler isSelectionSingle = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			if (!(target instanceof ISelection)) {
				return false;
			}
			return ((ISelection) target).getSize() == 1;
		}
	};

	/**
	 * A null clazz accepts any context, null included; otherwise a null context fails isInstance.
	 */
	protected static IMethodHandler isContext(final Class clazz) {
		return new IMethodHandler() {
			@Override
			public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
				Object context = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_CONTEXT);
				if (clazz == null) {
					return true;
				}
				return clazz.isInstance(context);
			}
		};
	}

	/**
	 * A max of -1 means no upper bound; for example, min 1 and max -1 with 3 items passes the size
	 * test, and hasType decides. An empty selection allowed by min 0 passes without any type
	 * check.
	 */
	protected static IMethodHandler isSelection(final Class clazz, final int min, final int max) {
		return new IMethodHandler() {
			@Override
			public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
				Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
				if (!(target instanceof ISelection)) {
					return false;
				}
				if ((((ISelection) target).getSize() < min)
						|| (((ISelection) target).getSize() > max && max != -1)) {
					return false;
				}
				if (((ISelection) target).getSize() == 0) {
					return true;
				}
				return SelectionTools.hasType(((ISelection) target), clazz);
			}
		};
	}

	/**
	 * Built lazily by getActionRegistry and kept for the life of this factory instance.
	 */
	private IActionRegistry actionRegistry;

	protected CommonWidgetDefinitionsFactory() {
		super();
	}

	@Override
	public final void createWidgetDefinitions(IWidgetDefinitionContainer registry) {
		// getActionRegistry runs declareActions here, before any declare hook, so hooks can
		// already look up actions.
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), registry);
		builder.select("com.rentatix.widget.contributions.toolbar");
		// The group id is the class name, so every slot's group carries the same id under a
		// different selected slot.
		builder.startGroup(getId(), null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsToolbar(builder);
		builder.endGroup();

		builder.select("com.rentatix.widget.contributions.shortcuts");
		builder.startGroup(getId(), null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsShortcuts(builder);
		builder.endGroup();

		builder.select("com.rentatix.widget.contributions.popup");
		builder.startGroup(getId(), null, "condition").setValue("visible", supports);
		declareWidgetDefinitionsPopup(builder);
		builder.endGroup();

		// Called last and inside no started group, so supports is not applied to what this hook
		// declares.
		declareWidgetDefinitionsGeneric(builder);
	}

	protected void declareActions(IActionRegistry registry) {
		// empty default

	}

	protected void declareWidgetDefinitionsGeneric(WidgetDefinitionBuilder builder) {
		// empty by default
	}

	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		// empty by default
	}

	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		// empty by default
	}

	protected void declareWidgetDefinitionsToolbar(WidgetDefinitionBuilder builder) {
		// empty by default
	}

	/**
	 * declareActions runs only on the first call of each instance.
	 */
	protected IActionRegistry getActionRegistry() {
		if (actionRegistry == null) {
			actionRegistry = new StandardActionRegistry();
			declareActions(actionRegistry);
		}
		return actionRegistry;
	}

	/**
	 * Two instances of the same class yield the same id, and so the same group ids.
	 */
	public String getId() {
		return this.getClass().getName();
	}

	protected IAction lookupAction(String id) {
		return getActionRegistry().lookupAction(id);
	}

	protected boolean supports(Object context, Object target) {
		// allow by default
		return true;
	}

	/**
	 * Evaluated per widget item, this handler delegates to the overridable supports with that
	 * item's context and target attributes.
	 */
	protected final IMethodHandler supports = new IMethodHandler() {
		@Override
		public Object invoke(Object actualReceiver, IArgs args) throws MethodException {
			Object context = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_CONTEXT);
			Object target = ((IAttributeSupport) actualReceiver).getAttribute(WidgetContributionTools.ARG_TARGET);
			return supports(context, target);
		}
	};
}
