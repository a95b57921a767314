package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ClientAction;

/**
 * Adjust some settings
 */
public class Settings extends ClientAction {
}
