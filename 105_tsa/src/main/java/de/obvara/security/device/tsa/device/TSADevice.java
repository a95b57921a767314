/*
 * Wraps one ITSA time-stamping service as a device and exposes it to timestamp applications. The
 * TSA comes either from the provider through setTSA when the device is created, or from a nested
 * "tsa" element in configure, which replaces it. serialize writes the TSA back under that same
 * "tsa" name, so a serialized device can be configured again.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.ITSASupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoredBy(factory = TSADeviceProvider.class)
public class TSADevice extends CommonDevice<TSADeviceProvider> implements
		ITSASupport {

	private static final Logger Log = LoggerFactory
			.getLogger(TSADevice.class);

	private ITSA tsa;

	protected TSADevice(TSADeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without a "tsa" element the TSA set by the provider stays in place.
		IElement eTsa = element.element("tsa");
		if (eTsa != null) {
			try {
				tsa = ElementTools.createObject(eTsa, ITSA.class, this,
						Args.create());
			} catch (ObjectCreationException e) {
				// Creation failures are wrapped so configure reports only ConfigurationException.
				throw new ConfigurationException(e);
			}
		}
	}

	public ITSA getTSA() {
		return tsa;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Runs after the superclass has written its part, then renames the element "service" and
		// records the class and id.
		element.setName("service");
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("id", getId());
		if (tsa != null) {
			ElementTools.putObject(element, "tsa", tsa);
		}
	}

	public void setTSA(ITSA tsa) {
		this.tsa = tsa;
	}

}
