/*
 * Sets up an import meeting that requires three participants. Its parameters are the base
 * handler's with only the bridglet factory name added, so no challenge and no smart card setting
 * is sent.
 */
package de.obvara.cloudsuite.bridglet.meeting;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class ImporterHandler extends BridgletHandler {

    public ImporterHandler(IArgs result) {
        super(result);
    }

    @Override
    protected int getRequiredParticipantCount() {
        return 3;
    }

    @Override
    protected IArgs onGetParameters() {
        IArgs parameters = super.onGetParameters();

        ArgTools.putPath(parameters,
                "bridglet.factory", "de.obvara.cloudsuite.bridge.control.management.ImportBridglet"); //$NON-NLS-1$
        return parameters;
    }
}
