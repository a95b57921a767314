/*
 * A device that holds one time-stamping authority (ITSA) and offers it as a time-stamp creator
 * application. The authority comes from a nested "tsa" element in configure or from setTSA, and
 * serialize writes it back under the same tag name. initSecurityApplication registers a
 * TSATimestampCreatorFactory for ITimestampCreator descriptors, and the creators it makes delegate
 * to getTSA().
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.tsa.timestamp.TSATimestampCreatorFactory;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.ITSASupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

@FactoredBy(factory = TSADeviceProvider.class)
public class TSADevice extends CommonDevice<TSADeviceProvider> implements
		ITSASupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Null until configure finds a "tsa" element or setTSA is called.
	 */
	private ITSA tsa;

	protected TSADevice(TSADeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// If the element has no "tsa" child, the current authority stays as it is, which may be
		// null.
		IElement tag = element.element("tsa");
		if (tag != null) {
			try {
				tsa = (ITSA) ElementTools.createObject(tag, ITSA.class, this,
						Args.create());
			} catch (ObjectCreationException e) {
				// Creation failures are rethrown as a configuration error with the original
				// exception as the cause.
				throw new ConfigurationException(e);
			}
		}
	}

	@Override
	public ITSA getTSA() {
		return tsa;
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Matches the descriptor that TSADeviceProvider declares for ITimestampCreator; types are
		// compared by identity.
		if (descriptor.getType() == ITimestampCreator.class) {
			CommonSecurityApplicationFactory factory = new TSATimestampCreatorFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ITimestampCreator.class, factory);
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// The element name and the class and id attributes are set after the superclass has
		// written its part.
		element.setName("service");
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("id", getId());
		// No "tsa" child is written while the authority is null, and configure leaves the field
		// unchanged in that case.
		if (tsa != null) {
			ElementTools.serialize(tsa, element, "tsa");
		}
	}

	public void setTSA(ITSA tsa) {
		this.tsa = tsa;
	}

}
