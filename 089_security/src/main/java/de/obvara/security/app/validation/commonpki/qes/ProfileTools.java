/*
 * Declares an empty public class that has no members and no behaviour yet.
 */
package de.obvara.security.app.validation.commonpki.qes;

public class ProfileTools {
}
