package com.rentatix.security.app.validation;

import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;

/**
 * Adds nothing to the extension point handler adapter it extends.
 */
public class SignatureContainerValidatorInstaller extends ExtensionPointHandlerAdapter {

}
