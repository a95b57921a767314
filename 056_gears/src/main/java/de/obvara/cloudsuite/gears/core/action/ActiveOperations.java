/*
 * Declares a client action type that adds nothing to ClientAction.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ClientAction;

public class ActiveOperations extends ClientAction {
}
