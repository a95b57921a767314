package de.obvara.cloudsuite.gears.core.action.client;

import de.obvara.cloudsuite.gears.action.ClientAction;

/**
 * Download a resource
 */
public class Download extends ClientAction {
}
