package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.reflect.InvocableMethod;

import java.util.concurrent.Future;

/**
 * The public interface for a workflow that signs {@link IDocument}(s).
 * 
 * @param <R>
 *            The return type of the complete signature operation.
 */
public interface ISignatureControl<R> extends IDeviceControl<R> {
	/**
	 * Argument names shared by signature controls. Each value is the key used in the args.
	 */
	static final String ARG_DOCUMENT = "document";

	static final String ARG_DOCUMENTS = "documents";

	static final String ARG_HASH = "hash";

	static final String ARG_HASHES = "hashes";

	static final String ARG_DOCUMENTTAGDETECTOR = "documentTagDetector";

	@InvocableMethod
	public IDocumentHandle[] getDocuments();

	/**
	 * This method should be executed in case a meaningful principal is
	 * available. Depending on the signature control, this {@link IPrincipal}
	 * can be null. In that case, all principals should be available for
	 * signing.
	 * 
	 * @param iPrincipal
	 *            The principal selected for signature.
	 * @return A {@link Future} that will determine when the selection step has
	 *         been executed. The result is the {@link IActivity} to be
	 *         executed.
	 */
	Future<IActivity> onSelection(IPrincipal iPrincipal);

}
