/*
 * Client-side device proxy that turns each device operation into a named RemoteCall on the remote
 * object inherited from HttpRemoteProcessorStub. Every operation first runs checkSession, so in
 * strict mode connect must already have succeeded. It then adds its arguments under the ARG_
 * names, executes the call, and casts the result to the interface's return type. Errors reported
 * by the remote side are logged with their remote stack before being rethrown as
 * RemoteProcessorException, while protocol errors are rethrown without logging. Only openJob and
 * getClientParams send a job id; the other calls send just an index or nothing.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.http;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorDevice;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.remote.RemoteCall;
import de.obvara.tools.remote.RemoteCallInvocationTargetException;
import de.obvara.tools.remote.RemoteCallProtocolException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Map;

public class HttpRemoteProcessorDeviceStub extends HttpRemoteProcessorStub
		implements IRemoteProcessorDevice {

	public static final String METHOD_OPENJOB = "openJob";
	public static final String METHOD_CLOSEJOB = "closeJob";
	public static final String METHOD_GETCLIENTPARAMS = "getClientParams";
	public static final String METHOD_GETDOCUMENTPROPERTIES = "getDocumentProperties";
	public static final String METHOD_GETDOCUMENTCONTENT = "getDocumentContent";
	public static final String METHOD_GETDOCUMENTCOUNT = "getDocumentCount";
	public static final String METHOD_GETJOBPROPERTIES = "getJobProperties";
	public static final String METHOD_INVOKEDOCUMENTSERVICE = "invokeDocumentService";

	/**
	 * Parameter names sent with each call; changing one changes the request the remote side
	 * receives.
	 */
	public static final String ARG_JOBID = "jobId";
	public static final String ARG_INDEX = "index";
	public static final String ARG_NAME = "name";
	public static final String ARG_VALUE = "value";
	public static final String ARG_ARGS = "args";
	public static final String ARG_STATE = "state";

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public void closeJob(String state) throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(METHOD_CLOSEJOB);
			call.addParameter(ARG_STATE, state);
			call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			// The remote stack from getRemoteInfo is logged here because the rethrown exception
			// carries only the code and localized message directly, with the original exception
			// attached as its cause.
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	protected void deserializeMap() {

	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getClientParams(String jobId)
			throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(
					METHOD_GETCLIENTPARAMS);
			call.addParameter(ARG_JOBID, jobId);
			// The unchecked cast only checks that the result is a Map; key and value types are not
			// verified, so a wrong entry type surfaces later at the caller.
			return (Map<String, Object>) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	public ILocator getDocumentContent(int index)
			throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(
					METHOD_GETDOCUMENTCONTENT);
			call.addParameter(ARG_INDEX, index);
			// A result that is not an ILocator raises ClassCastException, which neither catch
			// handler covers, so it escapes unwrapped.
			return (ILocator) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	public int getDocumentCount() throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(
					METHOD_GETDOCUMENTCOUNT);
			// The cast unboxes an Integer: a null result throws NullPointerException and any other
			// type throws ClassCastException, and neither is turned into RemoteProcessorException.
			return (Integer) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getDocumentProperties(int index)
			throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(
					METHOD_GETDOCUMENTPROPERTIES);
			call.addParameter(ARG_INDEX, index);
			return (Map<String, Object>) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getJobProperties()
			throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(METHOD_GETJOBPROPERTIES);
			return (Map<String, Object>) call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}

	}

	@Override
	public Object invokeDocumentService(int index, String name, IArgs args)
			throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(
					METHOD_INVOKEDOCUMENTSERVICE);
			// The index is autoboxed, and args goes out as a single parameter object rather than
			// being spread into bindings as newJob does.
			call.addParameter(ARG_NAME, name);
			call.addParameter(ARG_INDEX, index);
			call.addParameter(ARG_ARGS, args);
			// The result is returned as-is without a cast, so callers check its type themselves.
			return call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	public void openJob(String jobId) throws RemoteProcessorException {
		checkSession();
		try {
			RemoteCall call = getRemoteObject().createCall(METHOD_OPENJOB);
			call.addParameter(ARG_JOBID, jobId);
			call.execute();
		} catch (RemoteCallInvocationTargetException e) {
			Log.warn("remotestack\n{}\n", e.getRemoteInfo());
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		} catch (RemoteCallProtocolException e) {
			throw new RemoteProcessorException(e.getCode(), e
					.getLocalizedMessage(), e);
		}
	}

	@Override
	public String toString() {
		// Needs setHost, configure or setRemoteObject to have supplied a remote object first;
		// before that getRemoteObject returns null and this throws NullPointerException.
		return getRemoteObject().getUrl().toString();
	}
}
