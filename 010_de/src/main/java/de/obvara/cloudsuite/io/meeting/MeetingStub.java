/*
 * Connects an agent to a meeting service through remote calls, configured from an element that
 * supplies a host URL and a state value used as the meeting id. configure sets the endpoint and
 * the meeting id that every later call carries. Each operation builds a RemoteCall on the remote
 * object, and execute adds the meeting and participant ids and turns remote call failures into
 * RemoteException. Generic calls, getParameters, postEvent and setResult all go out as the remote
 * "call" method with a name parameter, while connect, disconnect and fetchMessage use remote
 * methods of their own.
 */
package de.obvara.cloudsuite.io.meeting;

import de.obvara.cloudsuite.io.common.CommonStub;
import de.obvara.cloudsuite.io.common.MessageEvent;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.oid.IOIDGenerator;
import de.obvara.tools.oid.UUIDGenerator;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.yalf.api.ILogger;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class MeetingStub extends CommonStub implements IElementConfigurable {

	public static final String ARG_HOSTURL = "hostUrl";

	public static final String ARG_STATE = "state";

	/**
	 * Shared by all instances; each new stub gets its own participant id, "agent-" plus a
	 * generated id, which setParticipantId can replace.
	 */
	static private IOIDGenerator oidGenerator = new UUIDGenerator();

	/**
	 * The logger used by instances of this class
	 * 
	 */
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Taken from the configured state value; null until configure or setMeetingId runs, and sent
	 * with every call.
	 */
	private String meetingId;

	private String participantId = "agent-" + oidGenerator.createOID();

	@Override
	protected void basicConnect(IArgs args) throws RemoteException {
		executeConnect();
	}

	@Override
	protected void basicDisconnect() throws RemoteException {
		executeDisconnect();
	}

	@Override
	public Object call(String method, IArgs args) throws RemoteException {
		return executeCall(method, args);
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
			// A missing value and bad syntax both surface as IllegalArgumentException, not as
			// ConfigurationException.
			throw new IllegalArgumentException("'hostUrl' invalid format ("
					+ e.getMessage() + ")");
		}
		setHostUrl(url);
		String state = ElementTools.getString(element, ARG_STATE, null);
		if (state == null) {
			throw new IllegalArgumentException("'state' required");
		}
		setMeetingId(state);
	}

	protected Object execute(RemoteCall remoteCall) throws RemoteException {
		try {
			// The identity parameters are added here for every call, so each caller only adds its
			// own operation-specific ones.
			remoteCall.addParameter("meetingInfo.id", getMeetingId());
			remoteCall.addParameter("participantInfo.id", getParticipantId());
			return remoteCall.execute();
		} catch (RemoteCallInvocationTargetException
				| RemoteCallProtocolException e) {
			throw new RemoteException(e.getLocalizedMessage(), e);
		}
	}

	protected Object executeCall(String method, IArgs args)
			throws RemoteException {
		// A generic call is the remote "call" method with the requested name and arguments, the
		// same shape that getParameters, postEvent and setResult use.
		RemoteCall remoteCall = getRemoteObject().createCall("call");
		remoteCall.addParameter("name", method);
		remoteCall.addParameter("args", args);
		return execute(remoteCall);
	}

	protected Object executeConnect() throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("connect");
		return execute(remoteCall);
	}

	protected Object executeDisconnect() throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("disconnect");
		return execute(remoteCall);
	}

	protected IArgs executeFetchMessage() throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("fetchMessage");
		return ArgTools.toArgs(execute(remoteCall));
	}

	protected IArgs executeGetParameters() throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("call");
		remoteCall.addParameter("name", "getParameters");
		return ArgTools.toArgs(execute(remoteCall));
	}

	protected Object executePostEvent(String name, IArgs args)
			throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("call");
		remoteCall.addParameter("name", "postEvent");
		// Only the event name and an optional "error" entry are forwarded; other entries of the
		// event are not sent.
		remoteCall.addParameter("args.name", name);
		Object error = ArgTools.getObject(args, "error", null);
		if (error != null) {
			remoteCall.addParameter("args.error", error);
		}
		return execute(remoteCall);
	}

	protected Object executeSetResult(IArgs result) throws RemoteException {
		RemoteCall remoteCall = getRemoteObject().createCall("call");
		remoteCall.addParameter("name", "setResult");
		remoteCall.addParameter("args", result);
		return execute(remoteCall);
	}

	@Override
	protected IArgs fetchMessage() throws RemoteException {
		return executeFetchMessage();
	}

	public ILocator getDocumentContent(int index) throws RemoteException {
		return null;
	}

	public int getDocumentCount() throws RemoteException {
		return 0;
	}

	public Map<String, ?> getDocumentProperties(int index)
			throws RemoteException {
		return null;
	}

	public String getMeetingId() {
		return meetingId;
	}

	@Override
	public IArgs getParameters() throws RemoteException {

		// The remote parameters get this stub under bridglet.args.remoteStub and
		// bridglet.args.observer, but only where the remote side has not already set those paths.
		IArgs parameters = executeGetParameters();
		ArgTools.putPathIfAbsent(parameters, "bridglet.args.remoteStub",
				this);
		ArgTools.putPathIfAbsent(parameters, "bridglet.args.observer", this);
		return parameters;
	}

	public String getParticipantId() {
		return participantId;
	}

	@Override
	public void messageLoop() {
		messageLoopRun();
	}

	@Override
	public MessageEvent postEvent(String name, IArgs event) {
		// Only cancel, fail and ok are forwarded, and any other name returns null. Forwarding
		// errors are swallowed, so a known name still yields a MessageEvent with no payload.
		if (!"cancel".equals(name) && !"fail".equals(name) && !"ok".equals(name)) {
			return null;
		}
		try {
			executePostEvent(name, event);
		} catch (Exception e) {
			// don't care
		}
		return new MessageEvent(name, null);
	}

	public void setMeetingId(String stateId) {
		this.meetingId = stateId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	@Override
	public void setResult(IArgs result) throws RemoteException {
		executeSetResult(result);
	}

}
