/*
 * Connects to a remote processor service over HTTP and exposes one job's parameters and lifecycle
 * to the stub framework. configure must supply hostUrl and jobId. createRemoteContext and
 * createRemoteObject build the HTTP channel to the host URL, and basicConnect creates a fresh
 * device stub on that remote object, connects it and opens the job. getParameters fetches the
 * job's client parameters and adds defaults for the bridge and bridglet sections, including this
 * stub as remote stub and observer. postEvent closes the job when it receives "fail", "ok" or
 * "cancel".
 */
package de.obvara.cloudsuite.io.rp;

import de.obvara.cloudsuite.io.common.CommonStub;
import de.obvara.cloudsuite.io.common.MessageEvent;
import de.obvara.cloudsuite.io.common.RemoteException;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.cloudsuite.remoteprocessor.stub.http.HttpRemoteProcessorDeviceStub;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.http.content.HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder;
import de.obvara.tools.http.content.HttpEntityAutoWithObvaraPrimitiveEncoder;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.net.MalformedURLException;

/**
 * A device stub that connects to a remote signer service.
 * 
 */
public class RemoteProcessorStub extends CommonStub {

    private static final ILogger Log = PACKAGE.Log;

    /**
     * Configuration key read by configure; its absence is an IllegalArgumentException.
     */
    public static final String ARG_HOSTURL = "hostUrl";

    public static final String ARG_JOBID = "jobId";

    /**
     * Replaced on each basicConnect and null before the first one, so getParameters and postEvent
     * need a prior connect.
     */
    private HttpRemoteProcessorDeviceStub remoteProcessorDevice;

    private String jobId;

    public RemoteProcessorStub() {
    }

    @Override
    protected void basicConnect(IArgs parameters) throws RemoteException {
        remoteProcessorDevice = new HttpRemoteProcessorDeviceStub();
        remoteProcessorDevice.setStrict(false);
        remoteProcessorDevice.setRemoteObject(getRemoteObject());
        try {
            remoteProcessorDevice.connect(parameters);
            // The job is opened only after connect succeeds, using the jobId that configure
            // stored.
            remoteProcessorDevice.openJob(getJobId());
        } catch (RemoteProcessorException e) {
            throw new RemoteException(e);
        }
    }

    @Override
    protected void basicDisconnect() throws RemoteException {
        // Guards a disconnect that happens without a prior connect; a disconnect failure is only
        // logged so the disconnect finishes.
        if (remoteProcessorDevice != null) {
            try {
                remoteProcessorDevice.disconnect();
            } catch (Exception e) {
                Log.log(Level.WARN, e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public Object call(String methodName, IArgs args) throws RemoteException {
        return null;
    }

    /**
     * Make a direct remote call to get the parameters.
     * 
     * @return The parameters of the signature job.
     * @throws RemoteException
     *             If any error occurs during the remoting.
     */
    @SuppressWarnings("unchecked")
    protected IArgs callGetParameters() throws RemoteException {
        try {
            // Every failure, checked or not, is rewrapped as a RemoteException.
            return ArgTools.toArgs(remoteProcessorDevice
                    .getClientParams(getJobId()));
        } catch (Exception e) {
            throw new RemoteException(e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void configure(IElement element) throws ConfigurationException {
        super.configure(element);
        {
            // Both keys are required; a missing value throws IllegalArgumentException, not
            // ConfigurationException.
            String val = ElementTools.getString(element, ARG_HOSTURL, null);
            if (val == null) {
                throw new IllegalArgumentException(ARG_HOSTURL + " missing");
            }
            setHostUrl(val);
        }
        {
            String val = ElementTools.getString(element, ARG_JOBID, null);
            if (val == null) {
                throw new IllegalArgumentException(ARG_JOBID + " missing");
            }
            setJobId(val);
        }
    }

    @Override
    protected HttpRemoteContext createRemoteContext() {
        HttpRemoteContext remoteContext = new HttpRemoteContext();
        // Requests use the auto encoder; form-urlencoded responses get the matching decoder.
        remoteContext.setEncoder(new HttpEntityAutoWithObvaraPrimitiveEncoder());
        remoteContext
                .registerDecoder(
                        "application/x-www-form-urlencoded",
                        new HttpEntityApplicationFormUrlEncodedWithObvaraPrimitiveDecoder());
        return remoteContext;
    }

    @Override
    protected HttpRemoteObject createRemoteObject() throws RemoteException {
        try {
            HttpRemoteObject remoteObject = new HttpRemoteObject(
                    getRemoteContext(), getHostUrl());
            // The method name travels among the request arguments instead of being appended to the
            // URL path.
            remoteObject.setAppendMethodToArgs(true);
            remoteObject.setAppendMethodToPath(false);
            return remoteObject;
        } catch (MalformedURLException e) {
            throw new RemoteException(e);
        }
    }

    public String getJobId() {
        return jobId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IArgs getParameters() throws RemoteException {
        // Fetched from the remote device on every call; nothing is cached.
        IArgs parameters = callGetParameters();
        // A missing "bridge" section is filled with parameters.copy(); because it is added first,
        // the later "bridglet" copy is taken after it.
        if (ArgTools.getArgs(parameters, "bridge", null) == null) {
            parameters.put("bridge", parameters.copy());
        }
        if (ArgTools.getArgs(parameters, "bridglet", null) == null) {
            parameters.put("bridglet", parameters.copy());
        }
        // These defaults apply only when the job parameters do not already set the path.
        ArgTools
                .putPathIfAbsent(
                        parameters,
                        "bridglet.factory",
                        "de.obvara.cloudsuite.bridge.control.workflow.RemoteSignatureBridglet");
        ArgTools.putPathIfAbsent(parameters, "bridglet.args.remoteStub", this);
        ArgTools.putPathIfAbsent(parameters, "bridglet.args.observer", this);
        return parameters;
    }

    public HttpRemoteProcessorDeviceStub getRemoteProcessorDevice() {
        return remoteProcessorDevice;
    }

    @Override
    public void setResult(IArgs result) throws RemoteException {
    }

    @Override
    public MessageEvent postEvent(String name, IArgs data) {
        // Only these three names end the job, with the name passed as the close status; any close
        // error is ignored so an event is still returned, and other names return null.
        if ("fail".equals(name) || "ok".equals(name) || "cancel".equals(name)) {
            try {
                getRemoteProcessorDevice().closeJob(name);
            } catch (Exception e) {
            }
            return new MessageEvent(name, null);
        }
        return null;
    }

    public void setJobId(String id) {
        jobId = id;
    }

}
