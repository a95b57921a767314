/*
 * Wizard that lets the user pick a processor factory and then runs a child wizard made for that
 * factory. The chosen factory and the child's args are kept in this wizard's args as an
 * InstanceSpec under the child role, and getPerformTargetFactory and getPerformTargetArgs report
 * them. basicStart seeds the initial args and the first selection. setSelectionFactory swaps the
 * child wizard and caches the old child's args per factory id, so returning to a factory restores
 * its entries. The choices come from a selector found in the args or, failing that, from
 * getStandardProcessorFactories.
 */
package com.rentatix.claptz.common.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import java.util.HashMap;
import java.util.Map;

public abstract class ProcessorFactorySelectionWizard extends CommonWizard {
	public static final String DEFAULT_CHILD_ROLE = "selection";
	public static final Attribute ATTR_SELECTEDPROCESSORFACTORY = new Attribute(
			"selectedProcessorFactory");
	public static final String ARG_SHOWSELECTIONPAGE = "showSelectionPage";
	/**
	 * Key under which the selection's InstanceSpec lives in the args; it starts equal to
	 * DEFAULT_CHILD_ROLE.
	 */
	private String childRole = "selection";
	private String processorFactorySelectorArgName = "processorFactorySelector";

	private boolean selectionRequired = true;

	private IFactory selectionFactory;

	/**
	 * Keyed by factory id, so two factories that share an id share one entry.
	 */
	private final Map<String, IArgs> cachedArgs = new HashMap(5);
	private IArgs initialArgs;
	private IWizard selectionWizard;
	private IProcessorFactorySelector processorFactorySelector;

	protected ProcessorFactorySelectionWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
	}

	protected boolean basicPerformFinish() {
		// When launching with a required selection and none made, an error is reported and true is
		// returned without calling the superclass.
		if ((isLaunchTarget()) && (getPerformTargetFactory() == null)
				&& (isSelectionRequired())) {
			Reporter.get().reportMessage("Error",
					"No processor selected for execution", 0);

			return true;
		}
		return super.basicPerformFinish();
	}

	protected void basicStart() {
		super.basicStart();

		// The args already stored under the child role are copied as the template for each new
		// child wizard.
		setInitialArgs(InstanceSpec.get(getArgs(), getChildRole(),
				Object.class, InstanceSpec.EMPTY_SPEC).getArgs().copy());
		IFactory initialSelection = getSelectionFactory(getArgs());
		// A preset factory that is not in the offered list is replaced by the default; if that is
		// also unavailable, nothing is selected.
		if ((initialSelection == null) || (!isAvailable(initialSelection))) {
			initialSelection = getDefaultSelection();
		}
		if (isAvailable(initialSelection)) {
			setSelectionFactory(initialSelection);
		}
	}

	protected void cacheSelectionArgs(IFactory factory, IArgs args) {
		this.cachedArgs.put(factory.getId(), args);
	}

	public boolean canFinish() {
		if ((isSelectionRequired()) && (getSelectionFactory() == null)) {
			return false;
		}
		return super.canFinish();
	}

	protected IWizard createSelectionWizard(IFactory factory)
			throws ObjectCreationException {
		// Cached args win over the initial template, so a factory picked earlier keeps what the
		// user entered.
		IArgs args = getCachedArgs(factory);
		if (args == null) {
			args = getInitialArgs(factory);
		}
		return WizardTools.createWizardForFactory(factory, args);
	}

	protected IArgs getCachedArgs(IFactory factory) {
		return this.cachedArgs.get(factory.getId());
	}

	public String getChildRole() {
		return this.childRole;
	}

	protected IFactory getDefaultSelection() {
		IFactory[] factories = getProcessorFactories();
		// Only a single offered factory becomes the default; with zero factories, or two or more,
		// there is none.
		if ((factories != null) && (factories.length == 1)) {
			return factories[0];
		}
		return null;
	}

	protected IArgs getInitialArgs() {
		return this.initialArgs;
	}

	protected IArgs getInitialArgs(IFactory factory) {
		return this.initialArgs.copy();
	}

	public IArgs getPerformTargetArgs() {
		if (this.selectionWizard != null) {
			return getSelectionWizard().getArgs().copy();
		}
		return getArgs().copy();
	}

	public IFactory getPerformTargetFactory() {
		return getSelectionFactory();
	}

	public IFactory[] getProcessorFactories() {
		return getProcessorFactorySelector().getProcessorFactories();
	}

	public IProcessorFactorySelector getProcessorFactorySelector() {
		if ((this.processorFactorySelector == null)
				&& (getProcessorFactorySelectorArgName() != null)) {
			// The selector is looked up in the args under the arg name. When it is absent, a
			// fallback that asks getStandardProcessorFactories is installed and kept, so later
			// calls do not look again.
			setProcessorFactorySelector((IProcessorFactorySelector) getArgs()
					.get(getProcessorFactorySelectorArgName()));
		}
		if (this.processorFactorySelector == null) {
			this.processorFactorySelector = new IProcessorFactorySelector() {
				public IFactory[] getProcessorFactories() {
					return ProcessorFactorySelectionWizard.this
							.getStandardProcessorFactories();
				}
			};
		}
		return this.processorFactorySelector;
	}

	public String getProcessorFactorySelectorArgName() {
		return this.processorFactorySelectorArgName;
	}

	public IFactory getSelectionFactory() {
		return this.selectionFactory;
	}

	protected IFactory getSelectionFactory(IArgs args) {
		try {
			// Any exception while reading the spec counts as no preset selection.
			return InstanceSpec.get(args, getChildRole(), Object.class, null)
					.getRealFactory();
		} catch (Exception e) {
			return null;
		}
	}

	public IWizard getSelectionWizard() {
		return this.selectionWizard;
	}

	public abstract IFactory[] getStandardProcessorFactories();

	protected boolean isAvailable(IFactory factory) {
		IFactory[] factories = getProcessorFactories();
		// Matches by identity, so an equal but distinct factory instance is not available.
		for (int i = 0; i < factories.length; i++) {
			if (factory == factories[i]) {
				return true;
			}
		}
		return false;
	}

	public boolean isSelectionRequired() {
		return this.selectionRequired;
	}

	protected boolean isShowSelectionPage() {
		return ArgTools.getBoolean(getArgs(), "showSelectionPage", true);
	}

	public void setChildRole(String childRole) {
		this.childRole = childRole;
	}

	protected void setInitialArgs(IArgs initialArgs) {
		this.initialArgs = initialArgs;
	}

	public void setProcessorFactorySelector(
			IProcessorFactorySelector processorFactorySelector) {
		this.processorFactorySelector = processorFactorySelector;
	}

	public void setProcessorFactorySelectorArgName(
			String processorFactorySelectorArgName) {
		this.processorFactorySelectorArgName = processorFactorySelectorArgName;
	}

	/**
	 * Example: choosing A, then B, then A again caches A's args when B is chosen and reuses them
	 * when A returns; B's args are cached when A replaces it.
	 */
	public void setSelectionFactory(IFactory selectionFactory) {
		if (this.selectionFactory == selectionFactory) {
			return;
		}
		IFactory oldProcessorFactory = this.selectionFactory;

		// Before the child wizard is removed, its current args are read back from the child-role
		// spec and cached under the outgoing factory's id.
		if (this.selectionWizard != null) {
			InstanceSpec spec = InstanceSpec.get(getArgs(), getChildRole(),
					Object.class, InstanceSpec.EMPTY_SPEC);
			cacheSelectionArgs(this.selectionFactory, spec.getArgs());

			removeWizard((org.eclipse.jface.wizard.IWizard)this.selectionWizard);
			this.selectionWizard = null;
		}
		this.selectionFactory = selectionFactory;
		IArgs arguments = null;
		if (this.selectionFactory != null) {
			try {
				this.selectionWizard = createSelectionWizard(this.selectionFactory);

				if (this.selectionWizard != null) {
					arguments = this.selectionWizard.getArgs();
					addWizard((org.eclipse.jface.wizard.IWizard)this.selectionWizard);
				} else {
					// When no child wizard is created for the factory, a copy of the initial args
					// is stored instead.
					arguments = getInitialArgs(this.selectionFactory);
				}
			} catch (ObjectCreationException e) {
				throw new IllegalStateException(e);
			}
		}
		// The spec is written for a null factory too, in which case its args are null.
		InstanceSpec spec = InstanceSpec.createFromFactory(Object.class,
				this.selectionFactory, arguments);
		InstanceSpec.put(getArgs(), getChildRole(), spec);
		if (getContainer() != null) {
			getContainer().updateButtons();
		}
		triggerProcessorFactoryChange(oldProcessorFactory,
				this.selectionFactory);
	}

	public void setSelectionRequired(boolean selectionRequired) {
		this.selectionRequired = selectionRequired;
	}

	protected void triggerProcessorFactoryChange(IFactory oldProcessorFactory,
			IFactory processorFactory) {
		triggerEvent(new AttributeChangedEvent(this,
				ATTR_SELECTEDPROCESSORFACTORY, oldProcessorFactory,
				processorFactory));
	}
}
