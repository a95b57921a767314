/*
 * Declares a client action type with no fields, args or behaviour.
 */
package de.obvara.cloudsuite.gears.core.action.client;

import de.obvara.cloudsuite.gears.action.ClientAction;

public class Settings extends ClientAction {
}
