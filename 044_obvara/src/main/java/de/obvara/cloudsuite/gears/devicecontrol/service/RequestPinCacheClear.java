package de.obvara.cloudsuite.gears.devicecontrol.service;

/**
 * A request to clear the pin cache.
 */
public class RequestPinCacheClear {
    // no members
}
