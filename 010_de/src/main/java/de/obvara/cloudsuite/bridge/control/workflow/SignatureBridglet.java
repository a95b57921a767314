/*
 * A locally executed signing bridglet. Documents are added and removed through the local control,
 * and once signing finishes, onDeviceControlFinished chooses how the signatures are returned. If
 * the args carry a signatures property descriptor, each signature locator goes through the result
 * mechanism into one indexed map, stored as a string. Otherwise each non-null signature gets its
 * own signatures.N key, or, for a non-indexed control, only the first one is stored under
 * signature.
 */
package de.obvara.cloudsuite.bridge.control.workflow;

import de.obvara.cloudsuite.control.workflow.DocumentHandle;
import de.obvara.cloudsuite.control.workflow.LocalDocumentsSignatureControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.ResultTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * A simple locally executed signing process.
 * <p>
 * The resulting signature can be returned in different ways. See RSLT_SIGNATURES.
 * <p>
 * This bridglet uses a {@link LocalDocumentsSignatureControl} as implementation.
 */
public class SignatureBridglet extends CommonSignatureBridglet<LocalDocumentsSignatureControl> {

	private static final long serialVersionUID = 1L;

	public static final String RSLT_SIGNATURES = "signatures";

	public SignatureBridglet() {
		super();
	}

	public void addDocument(ILocator locator) throws ObjectCreationException {
		getDeviceControl().addDocument(locator);
	}

	@Override
	protected LocalDocumentsSignatureControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new LocalDocumentsSignatureControl(this, deviceProvider);
	}

	/**
	 * Depending on the request make a specific response that is selected by
	 * RSLT_SIGNATURES, CommonSignatureBridglet.RSLT_SIGNATURE or
	 * CommonSignatureBridglet.RSLT_SIGNATURES_FORMAT property.
	 */
	@Override
	protected void onDeviceControlFinished(LocalDocumentsSignatureControl control) {
		super.onDeviceControlFinished(control);
		// A null or empty descriptor selects the plain result path below.
		IArgs descriptor = ResultTools.getPropertyDescriptor(getArgs(), RSLT_SIGNATURES);
		if (descriptor != null && descriptor.size() != 0) {
			List<ILocator> signatures = control.getLastSignatureLocators();
			IArgs map = Args.create();
			for (int i = 0; i < signatures.size(); i++) {
				ILocator signatureLocator = signatures.get(i);
				// use the effective result creation mechanism
				IArgs singleResult = (IArgs) ResultTools.createResult(
						Args.createNamed(SignatureBridglet.RSLT_SIGNATURES, signatureLocator), getArgs());
				map.put(i, singleResult.get(SignatureBridglet.RSLT_SIGNATURES));
			}
			// The map is stored as one string, so two signatures give entries at keys 0 and 1.
			setResultValue(SignatureBridglet.RSLT_SIGNATURES, ArgTools.toArgString(map));
		} else {
			List<?> signatures = control.getLastSignatures();
			if (control.isIndexed()) {
				for (int i = 0; i < signatures.size(); i++) {
					Object signature = signatures.get(i);
					// Null signatures are skipped, which can leave gaps: with [a, null, c] only
					// signatures.0 and signatures.2 are set.
					if (signature != null) {
						setResultValue(String.format(RSLT_SIGNATURES_FORMAT, i), signature);
					}
				}
			} else {
				// Non-indexed mode returns only the first signature, and an empty list throws
				// here.
				setResultValue(RSLT_SIGNATURE, signatures.get(0));
			}
		}
	}

	public void removeDocument(DocumentHandle document) {
		getDeviceControl().removeDocument(document);
	}

}
