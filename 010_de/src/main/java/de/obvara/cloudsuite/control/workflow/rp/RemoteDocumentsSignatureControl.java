/*
 * Sets up remote document signing. createDocuments builds the documents to be signed on top of the
 * remote processor device that the remote stub exposes. If the documentIndex arg is 0 or greater,
 * the result is one document. Otherwise the result is a List proxy that fetches the document count
 * and creates every document on its first use. basicCreateSignatureStep wraps those documents, the
 * stub and the principal in a RemoteDocumentsSignatureStep that refers back to this control.
 */
package de.obvara.cloudsuite.control.workflow.rp;

import de.obvara.cloudsuite.control.workflow.DocumentsSignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.cloudsuite.io.rp.RemoteDocumentLocator;
import de.obvara.cloudsuite.io.rp.RemoteProcessorStub;
import de.obvara.cloudsuite.remoteprocessor.api.IRemoteProcessorDevice;
import de.obvara.cloudsuite.remoteprocessor.api.RemoteProcessorException;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog control for an {@link RemoteDocumentsSignatureStep}
 */
public class RemoteDocumentsSignatureControl extends DocumentsSignatureControl {

	private static final ILogger Log = PACKAGE.Log;

	private static final long serialVersionUID = 1L;

	/**
	 * This int arg selects a single remote document by index, and a missing or negative value
	 * selects all of them.
	 */
	private static final String ARG_DOCUMENT_INDEX = "documentIndex";

	public RemoteDocumentsSignatureControl(IActivity<?> parentActivity,
			CloudSuiteRootDeviceProvider rootDeviceProvider) {
		super(parentActivity, rootDeviceProvider);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock block)
			throws DeclarationException {
		// This adds no declarations of its own.
		super.argsDeclare(block);
	}

	@Override
	protected RemoteDocumentsSignatureStep basicCreateSignatureStep(
			IPrincipal principal) {
		// getRemoteStub must return a RemoteProcessorStub and the principal must be an
		// IX509Principal, or these casts throw ClassCastException.
		return new RemoteDocumentsSignatureStep((RemoteProcessorStub) getRemoteStub(), (IX509Principal) principal,
				getDocumentsTbs(), this);
	}

	protected IDocument<?> createDocument(int index) throws IOException {
		IDocument<?> doc;
		// The locator ties the document to the device and its index on the remote side, and later
		// steps read that index back.
		RemoteDocumentLocator locator = new RemoteDocumentLocator(
				getRemoteProcessorDevice(), index);
		// the type of its name (so that it can be viewed), else the default type
		doc = DocumentTools.createFromLocator(locator, Args.create());
		return doc;
	}

	@Override
	protected List<IDocument<?>> createDocuments() throws ObjectCreationException {
		// When the arg is missing, the default of -1 is used. With documentIndex=2 the result is a
		// singleton list holding document 2, and with no arg the code falls through to the proxy.
		int index = ArgTools.getInt(getArgs(), ARG_DOCUMENT_INDEX, -1);
		if (index > -1) {
			try {
				return Collections.singletonList(createDocument(index));
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
		}
		//
		// No single document index given -> create a list proxy that creates
		// all remote documents on first access.
		//
		setIndexed(true);
		// The proxy implements only List, and it routes every List method, even size(), through
		// the handler below.
		return (List<IDocument<?>>) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class[] { List.class },
				new InvocationHandler() {
					List<IDocument<?>> documents;

					@Override
					public Object invoke(Object proxy, Method method,
							Object[] args) throws Throwable {
						// The first call of any method loads the documents, and later calls reuse
						// the list that was built.
						if (documents == null) {
							int documentCount;
							try {
								documentCount = getRemoteProcessorDevice()
										.getDocumentCount();
							} catch (RemoteProcessorException e) {
								throw new ObjectCreationException(e);
							}
							documents = new ArrayList<IDocument<?>>();
							// With a remote count of 3, this creates documents for indices 0, 1
							// and 2, in that order.
							for (int i = 0; i < documentCount; i++) {
								try {
									documents.add(createDocument(i));
								} catch (IOException e) {
									throw new ObjectCreationException(e);
								}
							}
						}
						// Exceptions from the backing list arrive wrapped in
						// InvocationTargetException and are rethrown unwrapped.
						try {
							return method.invoke(documents, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});

	}

	/**
	 * Get the device acting as remote processor client.
	 */
	protected IRemoteProcessorDevice getRemoteProcessorDevice() {
		// The remote stub must be a RemoteProcessorStub, and every remote call in this control
		// goes through the device it exposes.
		return ((RemoteProcessorStub) getRemoteStub()).getRemoteProcessorDevice();
	}

}
