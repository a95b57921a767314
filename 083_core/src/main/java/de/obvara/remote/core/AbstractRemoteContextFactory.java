/*
 * Helper for context factories that copies the session id and lazy-session flag from creation
 * arguments onto a new context, keeping the context's current values when an argument is absent.
 */
package de.obvara.remote.core;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public abstract class AbstractRemoteContextFactory<T extends AbstractRemoteContext> implements IRemoteContextFactory<T> {

	protected void configureContext(T context, IArgs args) {
		// Reading getSessionId as the default can itself generate a random id when the context is
		// set to create sessions.
		context.setSessionId(ArgTools.getString(args, AbstractRemoteContext.ARG_SESSIONID, context.getSessionId()));
		context.setSessionLazy(ArgTools.getBoolStrict(args, AbstractRemoteContext.ARG_SESSIONLAZY, context.isSessionLazy()));
	}

}
