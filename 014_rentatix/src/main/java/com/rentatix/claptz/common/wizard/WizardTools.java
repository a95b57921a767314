/*
 * Finds and runs wizards through the Outlet factory registry. A wizard factory belongs to a
 * processor when its target factory has the same id as the processor's factory.
 * lookupWizardFactoryForTargetFactory scans the registry for that match, and the process methods
 * use it to choose between running the wizard and performing the processor directly. Running a
 * wizard means creating it, calling start and returning getResult.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.proxy.IProxy;
import de.obvara.tools.reflect.ObjectCreationException;

public class WizardTools {
	public static IWizard createWizardForFactory(IFactory targetFactory, IArgs args) throws ObjectCreationException {
		// Returns null, rather than throwing, when no wizard factory targets the given factory;
		// createWizard below throws for an unknown id instead.
		IFactory factoryToUse = lookupWizardFactoryForTargetFactory(targetFactory.getId());
		if (factoryToUse == null) {
			return null;
		}
		return (IWizard) factoryToUse.createInstance(args);
	}

	public static IWizard createWizard(String factoryId, IArgs args) throws ObjectCreationException {
		IFactory factoryToUse = lookupWizardFactory(factoryId);
		if (factoryToUse == null) {
			throw new ObjectCreationException("wizard factory '" + factoryId + "' not found");
		}
		return (IWizard) factoryToUse.createInstance(args);
	}

	public static IFactory lookupWizardFactory(String factoryId) {
		return Outlet.get().lookupFactory(factoryId);
	}

	public static IFactory lookupWizardFactoryForTargetFactory(String targetFactoryId) {
		IFactory targetFactory = Outlet.get().lookupFactory(targetFactoryId);
		// find the factory for the target factory using a wizard
		IFactory<? extends IWizard>[] candidateFactories = Outlet.get().lookupFactories(IWizard.class);
		for (int i = 0; i < candidateFactories.length; i++) {
			if (candidateFactories[i] instanceof IWizardFactory) {
				IWizardFactory<? extends IWizard> candidateFactory = (IWizardFactory) candidateFactories[i];
				IFactory candidateTargetfactory = candidateFactory.getTargetFactory();
				// candidate target factory is not available
				if (candidateTargetfactory == null) {
					continue;
				}
				// if the current factory is the target, use the candidate
				if (targetFactory.getId().equals(candidateTargetfactory.getId())) {
					// The first match in registry order wins; a proxied candidate is unwrapped, so
					// callers get the realized factory rather than the proxy.
					if (candidateFactory instanceof IProxy) {
						return (IFactory) ((IProxy) candidateFactory).getRealized();
					} else {
						return candidateFactory;
					}
				}
			}
		}
		return null;
	}

	/**
	 * If a wizard is available for a process factory, it is processed. Otherwise the factory is processed directly.
	 */
	public static Object processProcessor(IFactory processor, IArgs args) throws FunctorException {
		IFactory wizardFactory = lookupWizardFactoryForTargetFactory(processor.getId());
		// The wizard factory found here is passed on by its id, so processWizardFactoryId looks it
		// up again in the registry.
		if (wizardFactory == null) {
			return FunctorTools.perform(processor, args);
		} else {
			return WizardTools.processWizardFactoryId(wizardFactory.getId(), args);
		}
	}

	/**
	 * If a wizard is available for a process factory id, it is processed. Otherwise the factory is processed directly.
	 */
	public static Object processProcessorFactoryId(String factoryId, IArgs args) throws FunctorException {
		IFactory wizardFactory = lookupWizardFactoryForTargetFactory(factoryId);
		if (wizardFactory == null) {
			return FunctorTools.perform(factoryId, args);
		} else {
			return processWizard(wizardFactory, args);
		}
	}

	public static Object processWizard(IFactory wizardFactory, IArgs args) throws FunctorException {
		try {
			IWizard wizard = (IWizard) wizardFactory.createInstance(args);
			// A null wizard becomes a FunctorInternalException, while creation errors become a
			// FunctorExecutionException below.
			if (wizard == null) {
				throw new FunctorInternalException("wizard for '" + wizardFactory.getId() + "' not created");
			}
			// getResult is read as soon as start returns, so the value is whatever the wizard
			// holds at that point; for NullWizard it is null.
			wizard.start();
			return wizard.getResult();

		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
	}

	public static Object processWizardFactoryId(String factoryId, IArgs args) throws FunctorException {
		IFactory wizardFactory = lookupWizardFactory(factoryId);
		// Unknown ids fail here, and WizardCodeExitHandler passes this exception through
		// unchanged.
		if (wizardFactory == null) {
			throw new FunctorInternalException("wizard factory '" + factoryId + "' not found");
		}
		return processWizard(wizardFactory, args);
	}
}
