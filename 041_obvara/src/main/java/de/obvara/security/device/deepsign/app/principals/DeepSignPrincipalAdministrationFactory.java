package de.obvara.security.device.deepsign.app.principals;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.principal.IPrincipalAdministration;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates DeepSignPrincipalAdministration instances for a DeepSign device and reports which
 * operations they offer. basicCreateApp reads the device from the arguments and turns any failure
 * into an ObjectCreationException through ExceptionTools.createTypedFromChain. getOperations
 * builds an administration through the device itself to ask it what it permits.
 */
public class DeepSignPrincipalAdministrationFactory
		extends CommonSecurityApplicationFactory<DeepSignDevice, DeepSignPrincipalAdministration> {

	@Override
	protected DeepSignPrincipalAdministration basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			DeepSignDevice device = getDevice(args);
			return new DeepSignPrincipalAdministration(device);
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	public List<String> getOperations(IDevice device) throws ApplicationException {
		if (device == null) {
			return super.getOperations(device);
		}
		try {
			DeepSignPrincipalAdministration app = (DeepSignPrincipalAdministration) ((DeepSignDevice) device).basicCreateApplication(this, Args.create());
			ArrayList<String> list = new ArrayList<>();
			if (app.canCreate()) {
				list.add("create");
			}
			if (app.canDelete()) {
				list.add("delete");
			}
			return list;
		} catch (ObjectCreationException e) {
			throw new ApplicationException(e);
		}
	}

	@Override
	public Class getResultType() {
		return IPrincipalAdministration.class;
	}
}
