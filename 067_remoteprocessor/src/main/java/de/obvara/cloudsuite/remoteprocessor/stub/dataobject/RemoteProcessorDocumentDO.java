/*
 * Describes one document of a job: its locator plus the inherited custom parameters and
 * properties, all flattened into IArgs under a prefix. Two flags choose how the locator is
 * written, but toArgs consults only the literal flag. With it set, the locator object itself is
 * written; otherwise only its full name is.
 */
package de.obvara.cloudsuite.remoteprocessor.stub.dataobject;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.util.Map;

/**
 * The data object for a document of a job.
 * 
 */
public class RemoteProcessorDocumentDO extends RemoteProcessorDO {

	private ILocator locator;

	private boolean serializeLiteral = false;

	private boolean serializeHash = false;

	public RemoteProcessorDocumentDO(ILocator locator, boolean serializeLiteral) {
		super();
		this.locator = locator;
		this.serializeLiteral = serializeLiteral;
		// The hash flag always starts as the opposite of the literal flag. Both flags can be
		// changed independently later through their setters.
		this.serializeHash = !serializeLiteral;
	}

	public ILocator getLocator() {
		return locator;
	}

	public boolean isSerializeHash() {
		return serializeHash;
	}

	public boolean isSerializeLiteral() {
		return serializeLiteral;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setSerializeHash(boolean serializeHash) {
		this.serializeHash = serializeHash;
	}

	public void setSerializeLiteral(boolean serializeLiteral) {
		this.serializeLiteral = serializeLiteral;
	}

	@Override
	protected void toArgs(IArgs args, String pre) {
		super.toArgs(args, pre);

		for (Map.Entry<String, Object> entry : getCustomParameters().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + name, value);
		}

		// Properties get a properties. segment, as in documents.1.properties.x. Custom parameters
		// sit directly under the prefix, so one named locator is overwritten by the locator key
		// written afterwards.
		for (Map.Entry<String, Object> entry : getProperties().entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			args.put(pre + "properties." + name, value);
		}

		// some additional serialization options
		if (isSerializeLiteral()) {
			// serialize the document as a whole in the arguments.
			args.put(pre + "locator", getLocator());
		} else {
			// Without literal serialization only the full name string is sent, so the prefix
			// document. gives document.locator set to that name. A null locator throws here.
			args.put(pre + "locator", getLocator().getFullName());
		}
	}

}
