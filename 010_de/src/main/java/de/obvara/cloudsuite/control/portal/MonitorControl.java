/*
 * Adds two Integer constant arguments, the principal search timeout and the initial search
 * timeout, on top of the arguments that DeviceControl declares. The monitor state and principal
 * filter are supplied through the overrides below.
 */
package de.obvara.cloudsuite.control.portal;

import de.obvara.cloudsuite.control.common.DeviceControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;

public class MonitorControl extends
		DeviceControl implements
		IMonitorControl<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * The timeout for searching a new principal.
	 */
	private static final String ARG_PRINCIPAL_TIMEOUT = "principalTimeout";

	/**
	 * The initial timeout for searching a new principal.
	 */
	private static final String ARG_PRINCIPAL_INITIAL_TIMEOUT = "principalInitialTimeout";

	public MonitorControl(IActivity<?> parent,
			CloudSuiteRootDeviceProvider provider) {
		super(parent, provider);
	}

	
	@Override
	protected void argsDeclare(IDeclarationBlock declaration)
			throws DeclarationException {		
		// The superclass declarations run first, so the inherited arguments stay declared before
		// the two timeouts are added.
		super.argsDeclare(declaration);
		ArgumentDeclaration.declareConstant(declaration, ARG_PRINCIPAL_TIMEOUT,
				null, null, Integer.class,
				"The timeout for searching a new principal");
		ArgumentDeclaration.declareConstant(declaration, ARG_PRINCIPAL_INITIAL_TIMEOUT,
				null, null, Integer.class,
				"The initial timeout for searching a new principal");

	}
	

	@Override
	public String getMonitorState() {
		return null;
	}

	@Override
	public IPrincipalFilter getPrincipalFilter() {
		return null;
	}

}
