/*
 * Gives empty configure, connect and disconnect methods; being abstract, it is extended by
 * concrete mocks such as MockRemoteProcessorDeviceStub, which add the device methods.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.mock;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorService;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

public abstract class MockRemoteProcessorStub implements
		IRemoteProcessorService, IElementConfigurable {

	/**
	 * The element is ignored and no state is read from it.
	 */
	public void configure(IElement element) throws ConfigurationException {
	}

	@Override
	public void connect(IArgs args) throws RemoteProcessorException {
	}

	@Override
	public void disconnect() throws RemoteProcessorException {
	}

}
