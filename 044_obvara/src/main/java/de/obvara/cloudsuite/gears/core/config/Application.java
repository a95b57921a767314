package de.obvara.cloudsuite.gears.core.config;

/**
 * Holds no members or code.
 */
public class Application {

}
