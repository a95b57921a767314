package de.obvara.remote.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCScope;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A call on a remote object through the core: the context adds its session, attaches its scope
 * for the duration of the call and marshals the values.
 */
class RemoteCallTest {

	/** A context whose "remote side" runs in this process. */
	static class LocalContext extends AbstractRemoteContext {
		LocalContext() {
			// The scope set here is the one calls must see; callerSessionWinsOverContextSession
			// compares it by identity.
			setScope(new IPCScope());
		}

		@Override
		public IRemoteObject createObject(IArgs args) {
			return new LocalObject(this);
		}
	}

	static class LocalObject extends AbstractRemoteObject {
		LocalObject(IRemoteContext context) {
			super(context);
		}

		@Override
		public void checkConnection() {
		}

		@Override
		public IRemoteCall createCall(String name) {
			return new LocalCall(this, name);
		}
	}

	/** Answers with the parameters it was sent, as seen in the scope active during the call. */
	static class LocalCall extends AbstractRemoteCall {
		IIPCScope scopeDuringCall;

		LocalCall(AbstractRemoteObject remote, String name) {
			super(remote, name);
		}

		@Override
		protected Object basicExecute() throws RemoteCallProtocolException {
			// Recorded inside basicExecute, because the scope is attached only while the call runs
			// and lookup gives null afterwards.
			scopeDuringCall = IPCScope.lookup();
			// Marshal and then unmarshal, so the echoed parameters go through the same conversion
			// as a real remote answer.
			Object sent = getContext().marshal(getParameters());
			return getContext().unmarshal(sent);
		}
	}

	@Test
	void callCarriesSessionAndRunsInContextScope() throws Exception {
		LocalContext context = new LocalContext();
		// With session creation on, the context makes its own session id; the call must send it as
		// "_session.id", with "_session.lazy" set to true.
		context.setCreateSession(true);
		IRemoteObject object = context.createObject(Args.create());

		IArgs result = (IArgs) object.invoke("echo", Args.createIndexed("first", "second"));

		assertEquals("first", result.get("0"));
		assertEquals("second", result.get("1"));
		String sessionId = ArgTools.getString(result, "_session.id", null);
		assertNotNull(sessionId);
		assertEquals(sessionId, context.getSessionId());
		assertEquals(Boolean.TRUE, ArgTools.getObject(result, "_session.lazy", null));
		// the scope is attached only while the call runs
		assertNull(IPCScope.lookup());
	}

	@Test
	void callerSessionWinsOverContextSession() throws Exception {
		LocalContext context = new LocalContext();
		context.setSessionId("context-session");
		LocalCall call = (LocalCall) context.createObject(Args.create()).createCall("echo");
		// A "_session.id" the caller sets is kept, not replaced by the context's session id.
		call.addParameter("_session.id", "caller-session");

		IArgs result = (IArgs) call.execute();

		assertEquals("caller-session", ArgTools.getString(result, "_session.id", null));
		assertSame(context.getScope(), call.scopeDuringCall);
	}

	@Test
	void listFromMapFollowsIndexKeys() throws Exception {
		// The keys are index strings, and the list follows their numeric order, not the map's
		// order. A gap such as "0", "2" leaves index 1 unfilled, so the call throws
		// IndexOutOfBoundsException.
		List<Object> list = RemoteTools.toList(Map.of("1", "b", "0", "a"), value -> value);
		assertEquals(List.of("a", "b"), list);
		assertThrows(IndexOutOfBoundsException.class,
				() -> RemoteTools.toList(Map.of("0", "a", "2", "c"), value -> value));
	}
}
