/*
 * Exposes an import control as a bridglet. A new ImportControl is built from the given device
 * provider, and principal selections are forwarded to it. When the control finishes, the encoded
 * certificate and card serial number of its last principal are copied into the result values. The
 * license feature it reports is import.
 */
package de.obvara.cloudsuite.bridge.control.management;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.control.management.IImportControl;
import de.obvara.cloudsuite.control.management.ImportControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

import java.security.cert.CertificateEncodingException;
import java.util.concurrent.Future;

public class ImportBridglet extends DeviceBridglet<ImportControl> implements IImportControl<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * Result key, shared with the device field it is read from, under which the card serial number
	 * is returned.
	 */
	public static final String RSLT_CARD_SERIAL_NUMBER = "cardSerialNumber";

	public ImportBridglet() {
		super();
	}

	@Override
	protected ImportControl basicCreateDeviceControl(CloudSuiteRootDeviceProvider deviceProvider) {
		return new ImportControl(this, deviceProvider);
	}

	@Override
	protected String getLicenseFeature() {
		return "import";
	}

	@Override
	protected void onDeviceControlFinished(ImportControl deviceControl) {
		super.onDeviceControlFinished(deviceControl);
		// The principal is used without a null check, so a principal must have been selected
		// before the control finishes.
		IX509Principal principal = deviceControl.getLastPrincipal();
		try {
			// An encoding failure is swallowed. The certificate result stays unset, but the serial
			// number step still runs.
			setResultValue("certificate", principal.getEncodedCertificate());
		} catch (CertificateEncodingException e) {
		}
		try {
			// A FieldException while reading the device field just leaves this result unset.
			setResultValue(RSLT_CARD_SERIAL_NUMBER, principal.getDevice().getValue("cardSerialNumber"));
		} catch (FieldException e1) {
		}
	}

	@Override
	@InvocableMethod
	public Future<IActivity> onSelection(@InvocableArgument(name = "principal") IPrincipal principal) {
		return getDeviceControl().onSelection(principal);
	}

}
