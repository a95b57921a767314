package com.rentatix.claptz.common.wizard;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.prefs.BackingStoreException;

/**
 * Base for wizard factories that wrap a target factory; arguments are prepared from stored
 * preferences, then the target factory's declarations, then this factory's own declarations.
 */
abstract public class CommonWizardFactory<W extends IWizard> extends CommonInstantiatingFactory<W> implements IWizardFactory<W>, IDeclarationSupport {
	/**
	 * Sub path where all args for this {@link IWizardFactory} are stored in the preferences
	 * 
	 */
	final static public String PREFS_ARGS = "args";
	private IFactory targetFactory;
	private String targetFactoryId;
	private IDeclarationBlock declarationBlock;

	@Override
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		IArgs declaredArgs = super.basicPrepareArgs(args);
		// first use the stored preference values: the args saved by this factory, then those of
		// the target factory, which its preference pages set
		PreferencesTools.mergeArgs(getPreferences().node(PREFS_ARGS), declaredArgs);
		if (getTargetFactory() instanceof IPreferencesSupport) {
			// Stored preferences go in first so that the declaration steps below only fill
			// arguments still unset.
			PreferencesTools.mergeArgs(((IPreferencesSupport) getTargetFactory()).getPreferences().node(PREFS_ARGS), declaredArgs);
		}
		try {
			// then add defaults and interactive arguments from the targetfactory if available, except the one set explicitly by given args
			if (getTargetFactory() instanceof IDeclarationSupport) {
				IDeclarationBlock declarationBlock = ((IDeclarationSupport) getTargetFactory()).getDeclarationBlock();
				ArgumentDeclarator argumentDeclarator = new ArgumentDeclarator();
				// The target factory's declarations are applied before this factory's, so its
				// defaults win for any argument both declare.
				argumentDeclarator.apply(declarationBlock, declaredArgs);
			}
			// then add defaults and interactive arguments from this factory if available, except the one set explicitly by the given args
			IDeclarationBlock declarationBlock = getDeclarationBlock();
			ArgumentDeclarator argumentDeclarator = new ArgumentDeclarator();
			argumentDeclarator.apply(declarationBlock, declaredArgs);
			return declaredArgs;
		} catch (DeclarationException e) {
			// Declaration failures surface as creation failures, so callers handle only
			// ObjectCreationException.
			throw new ObjectCreationException(e);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// "targetfactory" takes precedence; "processorfactory" is read only when it is absent, and
		// the id stays null if neither is set.
		setTargetFactoryId(element.attributeValue("targetfactory", element.attributeValue("processorfactory", null)));
	}

	protected void createPreferencesFromArgs(IDeclarationBlock declarationBlock, IPreferences preferences, IArgs args) {
		PreferencesTools.putArgs(preferences, args, declarationBlock);
	}

	protected void createPreferencesFromArgs(IPreferences preferences, IArgs args) {
		if (getTargetFactory() instanceof IDeclarationSupport) {
			// Both declaration blocks are written, the target's first, so arguments declared by
			// either factory are persisted.
			createPreferencesFromArgs(((IDeclarationSupport) getTargetFactory()).getDeclarationBlock(), preferences, args);
		}
		createPreferencesFromArgs(getDeclarationBlock(), preferences, args);
	}

	/**
	 * The declarations of this factory, read from its element on first use.
	 */
	@Override
	public IDeclarationBlock getDeclarationBlock() {
		synchronized (lock) {
			if (declarationBlock == null) {
				declarationBlock = new DeclarationBlock(this);
				try {
					new DeclarationIO().deserializeDeclarationBlock(declarationBlock, getElement());
				} catch (ObjectCreationException e) {
					PACKAGE.Log.warn("wizard factory '" + getId() + "' has invalid declarations", e); //$NON-NLS-1$
				}
			}
			return declarationBlock;
		}
	}

	public Class<W> getResultType() {
		// Unchecked cast: the result type is always the raw IWizard class, whatever W is.
		return (Class<W>) IWizard.class;
	}

	@Override
	public IFactory getTargetFactory() {
		if (targetFactory == null) {
			// Resolved lazily and cached; a null result is not cached, so the lookup repeats on
			// each call until it succeeds.
			targetFactory = Outlet.get().lookupFactory(getTargetFactoryId());
		}
		return targetFactory;
	}

	protected String getTargetFactoryId() {
		return targetFactoryId;
	}

	public void saveArgs(IArgs args) {
		IPreferences preferences = getPreferences().node(PREFS_ARGS);
		// update the stored preferences
		try {
			// The old node is removed first so that arguments absent from the new args do not
			// linger from an earlier save.
			preferences.removeNode();
		} catch (BackingStoreException e) {
			// may not exist
		}
		// The node is fetched again because the earlier reference belongs to the removed node.
		createPreferencesFromArgs(getPreferences().node(PREFS_ARGS), args);
	}

	public void setTargetFactoryId(String targetFactoryId) {
		this.targetFactoryId = targetFactoryId;
	}

	public void started(W result) {
		synchronized (lock) {
		}
	}

	public void stopped(W result) {
		synchronized (lock) {
		}
	}
}
