/*
 * A device that is not bound to one terminal. It lists principals across every smartcard device
 * reported by the per-terminal smartcard device provider.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.streaming.StreamingTools;

import java.util.Iterator;

@FactoredBy(factory = DispatchSmartcardDeviceProvider.class)
public class DispatchSmartcardDevice extends
		CommonDevice<DispatchSmartcardDeviceProvider> {

	protected DispatchSmartcardDevice(DispatchSmartcardDeviceProvider provider,
			String id) {
		super(provider, id);
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		SmartcardDeviceProvider smartcardDeviceProvider = getDeviceProvider()
				.getSmartcardDeviceProvider();
		// Each device's principals are chained into one stream, so later devices are queried only
		// as the returned iterator advances.
		return StreamingTools.asStream(smartcardDeviceProvider.listDevices(null))
				.flatMap((d) -> StreamingTools.asStream(d.listPrincipals(filter)))
				.iterator();
	}

}
