/*
 * Base bridglet for the cloud suite that owns a remote stub and a result argument tree.
 * initializeFromArgs takes the stub passed as "remoteStub" or creates a default one and writes it
 * back into the args. onSendResult pushes the collected result through that stub, and release
 * disconnects it. Subclasses fill the result with setResultValue and post "update" events to the
 * client, while the locale is kept in the shared NLS environment.
 */
package de.obvara.cloudsuite.bridge.control.common;

import de.obvara.bridge.bridglet.Bridglet;
import de.obvara.cloudsuite.io.common.AbstractMessage;
import de.obvara.cloudsuite.io.common.CommonStub;
import de.obvara.cloudsuite.io.common.IRemoteStub;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.cloudsuite.io.meeting.MeetingStub;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.message.NlsEnvironment;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public abstract class CloudSuiteBridglet extends Bridglet<Void> {

	private static final String EVENT_UPDATE = "update";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Created empty by both constructors; setResultValue fills or replaces it, and onSendResult
	 * sends it.
	 */
	private IArgs resultValue;

	/**
	 * Null when neither the args nor createDefaultRemoteStub supply a stub; onSendResult and
	 * onFinallyRelease skip it in that case.
	 */
	private IRemoteStub remoteStub;

	public CloudSuiteBridglet() {
		super();
		this.resultValue = Args.create();
	}

	public CloudSuiteBridglet(IActivity bridglet) {
		super(bridglet);
		this.resultValue = Args.create();
	}

	@Override
	protected void configure(IArgs args) throws ConfigurationException {
		super.configure(args);
	}

	/**
	 * Without a stub in the args, a bridglet that is given "hostUrl" (and "state", the meeting)
	 * runs in that meeting: it gets a connected {@link MeetingStub}; otherwise it has none.
	 */
	protected IRemoteStub createDefaultRemoteStub() throws ObjectCreationException {
		if (ArgTools.getString(getArgs(), MeetingStub.ARG_HOSTURL, null) == null) {
			return null;
		}
		return connectRemoteStub(new MeetingStub());
	}

	/**
	 * Configure <code>stub</code> from {@link #getArgs()} and connect it with them.
	 */
	protected IRemoteStub connectRemoteStub(CommonStub stub) throws ObjectCreationException {
		try {
			// The stub is configured from the args converted to an element tree, then connected
			// with the raw args. A failure in either step is wrapped as ObjectCreationException,
			// which initializeFromArgs turns into IllegalArgumentException.
			stub.configure(ElementTools.toElement(getArgs()));
			stub.connect(getArgs());
			return stub;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	public de.obvara.tools.message.IMessageBundle getMessageBundle() {
		return PACKAGE.Messages;
	}

	public Locale getLocale() {
		return NlsEnvironment.get().getLocale();
	}

	@Override
	public String getModule() throws IOException {
		InputStream in = null;
		try {
			in = CloudSuiteBridglet.class.getResourceAsStream("module.js");
			if (in == null) {
				return null;
			}
			return StreamTools.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw e;
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * @return Returns the remote stub.
	 */
	protected IRemoteStub getRemoteStub() {
		return remoteStub;
	}

	/**
	 * @return Returns the result.
	 */
	@InvocableMethod
	public IArgs getResultValue() {
		return resultValue;
	}

	public Object getResultValue(@InvocableArgument(name = "name") String name) {
		return ArgTools.getPath(resultValue, name);
	}

	@Override
	protected void initializeFromArgs() {
		// The stub is resolved before the superclass initialization runs, and a newly created one
		// is stored under "remoteStub" so that the args and getRemoteStub agree.
		remoteStub = (IRemoteStub) ArgTools.getObject(getArgs(), "remoteStub", null);
		if (remoteStub == null) {
			try {
				remoteStub = createDefaultRemoteStub();
				ArgTools.putPath(getArgs(), "remoteStub", remoteStub);
			} catch (ObjectCreationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		super.initializeFromArgs();
	}

	@Override
	protected void onFinallyRelease() {
		super.onFinallyRelease();
		// The stub is disconnected after the superclass release, and disconnect errors are only
		// logged as warnings, so release still completes.
		if (getRemoteStub() != null) {
			try {
				getRemoteStub().disconnect();
			} catch (Exception e) {
				Log.warn(e.getLocalizedMessage(), e);
			}
		}
	}

	protected void onSendResult() throws RemoteException {
		IRemoteStub remoteStub = getRemoteStub();
		if (remoteStub != null) {
			remoteStub.setResult(getResultValue());
		}
	}

	/**
	 * Send update to client
	 * 
	 */
	protected AbstractMessage postUpdate() {
		return getObserver().postEvent(EVENT_UPDATE, Args.create());
	}

	public void setLocale(String locale) {
		// Changes the locale on the shared NLS environment, so getLocale returns the new value
		// afterwards.
		NlsEnvironment none = NlsEnvironment.get();
		none.setLocale(locale);
	}

	/**
	 * @param result
	 *            The result to set.
	 */
	protected void setResultValue(IArgs result) {
		resultValue = result;
	}

	protected void setResultValue(String name, Object value) {
		// Writes one value at a path into the existing result args, whereas setResultValue(IArgs)
		// replaces the whole object.
		ArgTools.putPath(resultValue, name, value);
	}

}
