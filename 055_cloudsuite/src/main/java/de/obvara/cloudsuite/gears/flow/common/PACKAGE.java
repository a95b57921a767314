/*
 * Provides this package's message bundle, looked up once through the PACKAGE class; the private
 * constructor prevents instances.
 */
package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

final class PACKAGE {

        public static final IMessageBundle Messages = MessageTools
                        .getMessageBundle(PACKAGE.class);

        private PACKAGE() {
        }

}
