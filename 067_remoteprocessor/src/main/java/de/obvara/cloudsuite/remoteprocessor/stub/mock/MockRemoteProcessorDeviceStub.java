/*
 * Serves a remote processor device's documents from an argument list, with no remote connection
 * behind it. getDocumentCount, getDocumentContent and getDocumentProperties each read the
 * "documents" list from getArgs() and pick an entry by zero-based index. invokeDigest hashes the
 * content that getDocumentContent returns. openJob, closeJob and close do nothing, and
 * getJobProperties returns a new empty map on each call.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.mock;

import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorDevice;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockRemoteProcessorDeviceStub extends MockRemoteProcessorStub
		implements IRemoteProcessorDevice {

	@Override
	public void close() {
	}

	@Override
	public void closeJob(String sessionId) throws RemoteProcessorException {
	}

	/**
	 * Protected, so a subclass can override it to supply the arguments that hold the "documents"
	 * list.
	 */
	protected IArgs getArgs() {
		return null;
	}

	@Override
	public Map<String, Object> getClientParams(String sessionId)
			throws RemoteProcessorException {
		return null;
	}

	@Override
	public ILocator getDocumentContent(int i) throws RemoteProcessorException {
		List<IArgs> documents = ArgTools.getList(getArgs(), "documents",
				Collections.EMPTY_LIST);
		// An index outside 0 to getDocumentCount()-1 makes List.get throw
		// IndexOutOfBoundsException, not RemoteProcessorException.
		IArgs args = documents.get(i);
		try {
			return LocatorTools.createLocator(args, null, null);
		} catch (IOException e) {
			throw new RemoteProcessorException("", e.getMessage(), e);
		}
	}

	@Override
	public int getDocumentCount() throws RemoteProcessorException {
		List<IArgs> documents = ArgTools.getList(getArgs(), "documents",
				Collections.EMPTY_LIST);
		return documents.size();
	}

	@Override
	public Map getDocumentProperties(int i) throws RemoteProcessorException {
		List<IArgs> documents = ArgTools.getList(getArgs(), "documents",
				Collections.EMPTY_LIST);
		IArgs documentArgs = documents.get(i);
		// A new empty HashMap is given as the default for an entry with no "properties".
		return ArgTools.getMap(documentArgs, "properties", new HashMap<>());
	}

	@Override
	public Map<String, Object> getJobProperties()
			throws RemoteProcessorException {
		return new HashMap<>();
	}

	/**
	 * remoteObjectServiceRef is not used; the digest covers the same content that
	 * getDocumentContent(index) returns, so that method's index rules apply.
	 */
	public IDigest invokeDigest(int index, String algorithm,
			byte[] remoteObjectServiceRef) throws RemoteProcessorException {
		try {
			return LocatorTools.digest(getDocumentContent(index), algorithm);
		} catch (IOException e) {
			// Unlike getDocumentContent, this passes only the exception's class name and message,
			// with no cause attached.
			throw new RemoteProcessorException(e.getClass().getName(),
					e.getMessage());
		}
	}

	@Override
	public Object invokeDocumentService(int index, String serviceName,
			IArgs args) throws RemoteProcessorException {
		return null;
	}

	@Override
	public void openJob(String sessionId) throws RemoteProcessorException {
	}
}
