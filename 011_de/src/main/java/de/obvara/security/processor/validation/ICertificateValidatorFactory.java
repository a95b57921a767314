package de.obvara.security.processor.validation;

import de.obvara.tools.factory.IFactory;

/**
 * A factory for certificate validators.
 * 
 */
public interface ICertificateValidatorFactory extends IFactory {
}
