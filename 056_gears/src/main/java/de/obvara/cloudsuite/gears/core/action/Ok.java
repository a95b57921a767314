package de.obvara.cloudsuite.gears.core.action;

import de.obvara.cloudsuite.gears.action.ClientAction;

/**
 * Successful outcome of this branch
 */
public class Ok extends ClientAction {
}
