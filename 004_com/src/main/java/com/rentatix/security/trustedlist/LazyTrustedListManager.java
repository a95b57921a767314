/*
 * Wraps a trusted list manager that is built from its configuration element only when first
 * needed, either by initialization or by the first call that delegates to it. realize builds it at
 * most once under the object lock. basicRealize falls back to a BasicTrustedListManager when the
 * configured one can't be created, then runs the post-construct step of whichever manager it has.
 */
package com.rentatix.security.trustedlist;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.trustrepository.InitializableObject;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListManager;
import de.obvara.security.tl.manager.BasicTrustedListManager;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;

public class LazyTrustedListManager extends InitializableObject implements
		ITrustedListManager {

	private static final ILogger Log = PACKAGE.Log;

	private final IElement config;
	private boolean realized;

	private ITrustedListManager impl;

	public LazyTrustedListManager(IElement config) {
		super();
		this.config = config;
	}

	@Override
	protected void basicInitialize() {
		realize();
	}

	/**
	 * Creation failure is logged as a warning and replaced by a BasicTrustedListManager, so the
	 * post-construct step below always has a manager.
	 */
	protected void basicRealize() {
		try {
			Log.trace(getClass().getSimpleName()
					+ ": realizing trust manager");
			impl = ElementTools.createObject(config, ITrustedListManager.class,
					this, Args.create());
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN,
					"Error creating trusted list manager: " + e.getMessage(), e);
			impl = new BasicTrustedListManager();
		}
		try {
			// as for a bean: the manager loads the lists of its pointers kept in its cache; a list
			// that can't be read leaves the configured manager and its pointers in place
			ObjectTools.invokePostConstruct(impl);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "Error loading trusted lists: " + e.getMessage(), e);
		}
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return getImpl().getCertificateProvider();
	}

	/**
	 * waitInitialized comes first so a caller does not run alongside an initialization in
	 * progress; realize then builds the manager if nothing has yet, and returns at once otherwise.
	 */
	public ITrustedListManager getImpl() {
		waitInitialized();
		realize();
		return impl;
	}

	@Override
	public Iterator<ITrustedList> lookupTrustedLists() {
		return getImpl().lookupTrustedLists();
	}

	/**
	 * The flag is set before building, so a nested call from the same thread returns at once, and
	 * a build that fails is not attempted again.
	 */
	synchronized protected void realize() {
		if (realized) {
			return;
		}
		realized = true;
		basicRealize();
	}

}
