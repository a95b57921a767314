/*
 * Device backed by a software-held private key and created by SoftwareDeviceProvider; its label
 * comes from the package message bundle.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.message.IMessageBundle;

/**
 * A device based on a software handled private key.
 */
@FactoredBy(factory = SoftwareDeviceProvider.class)
public class SoftwareDevice extends CommonDevice<SoftwareDeviceProvider> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SoftwareDevice(SoftwareDeviceProvider context,
			String id) {
		super(context, id);
	}

	@Override
	protected String createLabel() {
		// The label text is read from the bundle key, so changing it means editing the message
		// resources, not this code.
		return Msg.getString("SoftwareDevice.label");
	}

}
