package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.tools.conversation.IConversation;

/**
 * {@link CoreFlow} for creating a new principal on a security device.
 */
public class FlowCreatePrincipal extends CoreFlow {

    @Override
    public IConversation<DtoPrincipal> getConversation() {
        // This is an unchecked cast. It holds only if the conversation set on this flow really
        // carries a DtoPrincipal.
        return (IConversation<DtoPrincipal>) super.getConversation();
    }

    @Override
    protected String createDefaultLabel() {
        return "Create principal";
    }

}
