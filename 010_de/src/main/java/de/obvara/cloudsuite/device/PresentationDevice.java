/*
 * Exposes a delegate device through FirewallDevice and answers presentation queries from a
 * PresentationWrapper built once from that delegate in the constructor.
 */
package de.obvara.cloudsuite.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.FirewallDevice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.common.PresentationWrapper;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;

public class PresentationDevice<P extends IDeviceProvider<?>> extends
		FirewallDevice<IDeviceProvider<?>, P> implements IPresentationSupport {

	private IPresentationSupport presentationSupport;

	public PresentationDevice(P deviceProvider,
			IDevice delegate) {
		super(deviceProvider, delegate);
		presentationSupport = PresentationWrapper.create(getDelegate());
	}

	@Override
	public String getDescription() {
		return presentationSupport.getDescription();
	}

	@Override
	public String getIconName() {
		return presentationSupport.getIconName();
	}

	/**
	 * Marked invocable, as is getValue, whose argument is exposed under the name "name".
	 */
	@Override
	@InvocableMethod
	public String getLabel() {
		return presentationSupport.getLabel();
	}

	@Override
	public String getTip() {
		return presentationSupport.getTip();
	}

	@Override
	@InvocableMethod
	public Object getValue(@InvocableArgument(name = "name") String name)
			throws FieldException {
		// Values are read only when the delegate implements IAccessSupport; any other delegate
		// yields null for every name, and a FieldException comes from the delegate's own lookup.
		Object delegation = getDelegate();
		if (delegation instanceof IAccessSupport) {
			return ((IAccessSupport) delegation).getValue(name);
		}
		return null;
	}

}
