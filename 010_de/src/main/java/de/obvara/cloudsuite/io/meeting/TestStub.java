/*
 * Builds its endpoint from a host URL in the same way as the meeting stub, with api/v1/meeting
 * appended, but reads no meeting id. Connect, disconnect, call and setResult do nothing.
 * getParameters is built locally, naming a test bridglet factory with a fixed request and this
 * stub as both remote stub and observer. The one remote request built here is the "test" method,
 * sent with the participant id, and its answer is converted to IArgs.
 */
package de.obvara.cloudsuite.io.meeting;

import de.obvara.cloudsuite.io.common.CommonStub;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.oid.IOIDGenerator;
import de.obvara.tools.oid.UUIDGenerator;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.yalf.api.ILogger;

import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.client.utils.URIBuilder;

public class TestStub extends CommonStub implements IElementConfigurable {

	public static final String ARG_HOSTURL = "hostUrl";

	public static final String ARG_STATE = "state";

	static private IOIDGenerator oidGenerator = new UUIDGenerator();

	/**
	 * The logger used by instances of this class
	 * 
	 */
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Each instance gets "agent-" plus a generated id, sent with the test call; setParticipantId
	 * can replace it.
	 */
	private String participantId = "agent-" + oidGenerator.createOID();

	@Override
	protected void basicConnect(IArgs args) throws RemoteException {
	}

	@Override
	protected void basicDisconnect() throws RemoteException {
	}

	@Override
	public Object call(String method, IArgs args) throws RemoteException {
		return null;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		String hostUrl = ElementTools.getString(element, ARG_HOSTURL, null);
		if (hostUrl == null) {
			throw new IllegalArgumentException("'hostUrl' required");
		}
		String url = null;
		try {
			URIBuilder builder = new URIBuilder(hostUrl);
			List<String> pathSegments = builder.getPathSegments();
			pathSegments.add("api");
			pathSegments.add("v1");
			pathSegments.add("meeting");
			builder.setPathSegments(pathSegments);
			url = builder.build().toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("'hostUrl' invalid format ("
					+ e.getMessage() + ")");
		}
		setHostUrl(url);
	}

	protected Object execute(RemoteCall remoteCall) throws RemoteException {
		try {
			// Unlike the meeting stub, no meeting id is attached; only the participant id goes
			// with the call, and remote call failures become RemoteException.
			remoteCall.addParameter("participantInfo.id", getParticipantId());
			return remoteCall.execute();
		} catch (RemoteCallInvocationTargetException
				| RemoteCallProtocolException e) {
			throw new RemoteException(e.getLocalizedMessage(), e);
		}
	}

	protected IArgs executeTest() throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("test");
		return ArgTools.toArgs(execute(remoteCall));
	}

	@Override
	public IArgs getParameters() throws RemoteException {
		Args args = Args.create();
		// putPath sets the factory and request unconditionally, while the stub and observer
		// entries use putPathIfAbsent; on this freshly created Args nothing is there yet, so all
		// four paths get set.
		ArgTools.putPath(args, "bridglet.factory",
				"de.obvara.cloudsuite.bridge.control.test.MeetingTestBridglet");
		ArgTools.putPath(args, "bridglet.args.request", "hi");

		ArgTools.putPathIfAbsent(args, "bridglet.args.remoteStub", this);
		ArgTools.putPathIfAbsent(args, "bridglet.args.observer", this);

		return args;
	}

	public String getParticipantId() {
		return participantId;
	}

	@Override
	public void messageLoop() {
		messageLoopRun();
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	@Override
	public void setResult(IArgs result) throws RemoteException {
	}

	public IArgs test() throws RemoteException {
		return executeTest();
	}
}
