package com.rentatix.security.app.validation;

import de.obvara.tools.factory.IFactory;

/**
 * An abstract definition of a {@link ICertificateValidator} factory.
 * 
 */
public interface ICertificateValidatorFactory extends IFactory {
}
