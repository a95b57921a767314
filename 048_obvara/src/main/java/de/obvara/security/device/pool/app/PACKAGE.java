/*
 * Holds this package's message bundle, looked up once by class; the private constructor blocks
 * instances.
 */
package de.obvara.security.device.pool.app;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

  public static final IMessageBundle Messages = MessageTools
      .getMessageBundle(PACKAGE.class);

  private PACKAGE() {
  }
}
