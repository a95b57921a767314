package de.obvara.security.device.deepsign.app.principals;

import de.obvara.security.app.principal.CommonPrincipalAdministration;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.deepsign.activity.DeepSignEnrollmentActivity;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;

/**
 * Principal administration for DeepSign devices that allows creating principals but not deleting
 * them. createPrincipal starts a modal enrollment activity with no parent, gives it this
 * administration's device and returns the conversation of the entered view, which completes when
 * enrollment ends or fails.
 */
public class DeepSignPrincipalAdministration extends CommonPrincipalAdministration {

	public DeepSignPrincipalAdministration(CommonDevice device) {
		super(device);
	}

	@Override
	protected DeepSignDevice basicGetDevice() {
		// The cast relies on the constructor having received a DeepSignDevice.
		return (DeepSignDevice) super.basicGetDevice();
	}

	@Override
	public boolean canCreate() {
		return true;
	}

	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public IConversation<IPrincipal> createPrincipal() {
		DeepSignEnrollmentActivity<?> activity = DeepSignEnrollmentActivity.create(null);
		activity.setDevice(basicGetDevice());

		// The view returned by enter must support conversations for the cast below.
		IActivityView view = activity.enter();
		return ((IConversationSupport<IPrincipal>) view).getConversation();
	}

	@Override
	public void deletePrincipal(IPrincipalFilter principalFilter) {
		/*
		 * Enrolled DeepSign users may not be deleted.
		 */
	}
}
