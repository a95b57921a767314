/*
 * A signature bridglet that reaches an external system through a RemoteProcessorStub. The stub is
 * configured and connected from the bridglet's args. The default observer is a dispatch channel
 * that holds that stub and a queued channel. Signature handling comes from
 * RemoteDocumentsSignatureControl and the common base class.
 */
package de.obvara.cloudsuite.bridge.control.workflow;

import de.obvara.cloudsuite.control.workflow.rp.RemoteDocumentsSignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.cloudsuite.io.common.DispatchMessageChannel;
import de.obvara.cloudsuite.io.common.IMessageChannel;
import de.obvara.cloudsuite.io.common.IRemoteStub;
import de.obvara.cloudsuite.io.common.QueuedMessageChannel;
import de.obvara.cloudsuite.io.rp.RemoteProcessorStub;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link CommonSignatureBridglet} that uses a {@link RemoteProcessorStub} as remote
 * connection to an external system.
 * 
 * @see RemoteProcessorStub
 * @see DispatchMessageChannel
 */
public class RemoteSignatureBridglet extends CommonSignatureBridglet<RemoteDocumentsSignatureControl> {

	private static final long serialVersionUID = 1L;

	public RemoteSignatureBridglet() {
		super();
	}

	@Override
	protected RemoteDocumentsSignatureControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new RemoteDocumentsSignatureControl(this, deviceProvider);
	}

	@Override
	protected IMessageChannel createDefaultObserver() {
		DispatchMessageChannel observer = new DispatchMessageChannel();
		// The remote stub is the first channel added, and a local queued channel is added after
		// it.
		observer.addMessageChannel(getRemoteStub());
		observer.addMessageChannel(new QueuedMessageChannel());
		return observer;
	}

	/**
	 * Use {@link #getArgs()} as remote connection arguments. Create and configure a
	 * {@link RemoteProcessorStub}.
	 */
	@Override
	protected IRemoteStub createDefaultRemoteStub() throws ObjectCreationException {
		try {
			RemoteProcessorStub stub = new RemoteProcessorStub();
			// The same args are used twice. They are first converted to an element for configure,
			// then passed unchanged to connect, and configure runs first.
			stub.configure(ElementTools.toElement(getArgs()));
			stub.connect(getArgs());
			return stub;
		} catch (Exception e) {
			// Any failure while creating, configuring or connecting is wrapped, so callers only
			// ever see ObjectCreationException.
			throw new ObjectCreationException(e);
		}
	}

}
