/*
 * Declares an empty public class with no members or behavior.
 */
package de.obvara.app.properties.common;

public class Global {

}
