/*
 * Describes a whole job: a list of documents plus an optional callback, optional client parameters
 * and an optional deferUnregister flag. toArgs flattens all of them into one IArgs keyed by dotted
 * paths. Job-level entries go under job., the callback under job.callback., and the documents
 * under either document. or documents.N.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.dataobject;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The data object for a job.
 * 
 */
public class RemoteProcessorJobDO extends RemoteProcessorDO {

	private List<RemoteProcessorDocumentDO> documents = new ArrayList<>();

	private RemoteProcessorCallbackDO callback;

	private IArgs clientParams;

	/**
	 * Boxed, so null means unset, and the key is then left out of the arguments.
	 */
	private Boolean deferUnregister = null;

	public RemoteProcessorJobDO() {
	}

	public boolean addAll(Collection<RemoteProcessorDocumentDO> c) {
		return documents.addAll(c);
	}

	public void addDocument(RemoteProcessorDocumentDO document) {
		documents.add(document);
	}

	public RemoteProcessorCallbackDO getCallback() {
		return callback;
	}

	public List<RemoteProcessorDocumentDO> getDocuments() {
		return documents;
	}

	public boolean removeDocument(RemoteProcessorDocumentDO document) {
		return documents.remove(document);
	}

	public void setCallback(RemoteProcessorCallbackDO callback) {
		this.callback = callback;
	}

	public void setClientParams(IArgs clientParams) {
		this.clientParams = clientParams;
	}

	public void setDeferUnregister(boolean deferUnregister) {
		this.deferUnregister = deferUnregister;
	}

	/**
	 * Custom parameters become job.name and properties become job.properties.name. The callback,
	 * client parameters and deferUnregister are written only when they are set.
	 */
	@Override
	protected void toArgs(IArgs args, String pre) {

		for (Map.Entry<String, Object> entry : getCustomParameters().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + "job." + name, value);
		}

		for (Map.Entry<String, Object> entry : getProperties().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + "job.properties." + name, value);
		}

		if (getCallback() != null) {
			getCallback().toArgs(args, pre + "job.callback.");
		}

		if (clientParams != null) {
			// The client parameters are stored as one nested IArgs value, not flattened into
			// separate keys.
			args.put(pre + "job.clientParams", clientParams);
		}

		if (deferUnregister != null) {
			args.put(pre + "job.deferUnregister", deferUnregister);
		}

		// support two kinds of serialization.
		// either documents.0...
		// or document.
		List<RemoteProcessorDocumentDO> documents = getDocuments();
		// A single document is written under document. Any other count uses indexed prefixes, so
		// two documents give documents.0. and documents.1., and zero documents write no document
		// keys.
		if (documents.size() == 1) {
			RemoteProcessorDocumentDO document = getDocuments().get(0);
			document.toArgs(args, pre + "document.");

		} else {
			int i = 0;
			for (RemoteProcessorDocumentDO document : documents) {
				document.toArgs(args, pre + "documents." + i + ".");

				i++;
			}
		}
	}
}
