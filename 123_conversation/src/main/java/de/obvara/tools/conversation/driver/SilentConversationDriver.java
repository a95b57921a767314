/*
 * Adds nothing to the common driver, so any stage that needs user interaction fails the
 * conversation.
 */
package de.obvara.tools.conversation.driver;

public class SilentConversationDriver extends CommonConversationDriver {
}
