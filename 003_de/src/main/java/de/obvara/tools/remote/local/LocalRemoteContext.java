package de.obvara.tools.remote.local;

import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Context for in-process calls; one session map lives as long as the context and is shared by all
 * its calls.
 */
public class LocalRemoteContext extends RemoteContext {
	// state that is kept between separate "remote" client calls and
	// is passed to the service
	private final Map<String, Object> sessionContext = new HashMap<String, Object>();

	@Override
	public void executeBefore(RemoteCall call) {
		super.executeBefore(call);
		// push the sessionId to the server via the remote parameters
		if (getSessionId() != null) {
			// Session parameters are sent only when a session id exists; the lazy flag is added
			// only alongside it.
			call.addParameter("_session.id", getSessionId());
			if (isSessionLazy()) {
				call.addParameter("_session.lazy", true);
			}
		}
	}

	public Map<String, Object> getSessionContext() {
		return sessionContext;
	}
}
