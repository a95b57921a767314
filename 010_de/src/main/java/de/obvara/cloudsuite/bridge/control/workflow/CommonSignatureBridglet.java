/*
 * Base for bridglets that drive a documents signature control. Subclasses create the concrete
 * control. This class forwards document queries and principal selections to that control, and
 * after it finishes stores the encoded certificate of the last principal under certificate. The
 * license feature it reports is signature unless a subclass overrides it.
 */
package de.obvara.cloudsuite.bridge.control.workflow;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.control.workflow.DocumentsSignatureControl;
import de.obvara.cloudsuite.control.workflow.IDocumentHandle;
import de.obvara.cloudsuite.control.workflow.ISignatureControl;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

import java.security.cert.CertificateEncodingException;
import java.util.concurrent.Future;

/**
 * The abstract base class of all signature bridglets.
 */
public abstract class CommonSignatureBridglet<C extends DocumentsSignatureControl> extends DeviceBridglet<C>
		implements
			ISignatureControl<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * Result key for a single, non-indexed signature.
	 */
	public static final String RSLT_SIGNATURE = "signature";

	/**
	 * Format for per-document result keys, so index 2 gives signatures.2.
	 */
	public static final String RSLT_SIGNATURES_FORMAT = "signatures.%d";

	public CommonSignatureBridglet() {
		super();
	}

	@Override
	public IDocumentHandle[] getDocuments() {
		return getDeviceControl().getDocuments();
	}

	@Override
	protected String getLicenseFeature() {
		return "signature";
	}

	@Override
	protected void onDeviceControlFinished(C control) {
		super.onDeviceControlFinished(control);
		try {
			// An encoding failure is ignored and leaves certificate unset. The last principal must
			// be non-null, or this line throws.
			setResultValue("certificate", control.getLastPrincipal().getEncodedCertificate());
		} catch (CertificateEncodingException e) {
		}
	}

	@Override
	@InvocableMethod
	public Future<IActivity> onSelection(@InvocableArgument(name = "principal") IPrincipal principal) {
		return getDeviceControl().onSelection(principal);
	}

}
