/*
 * Declares a client action type with no fields, args or behaviour of its own.
 */
package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ClientAction;

public class Cancel extends ClientAction {
}
