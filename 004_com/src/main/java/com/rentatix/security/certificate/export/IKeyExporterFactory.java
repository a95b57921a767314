package com.rentatix.security.certificate.export;

import de.obvara.tools.factory.IFactory;

/**
 * Marks factories of certificate exporters that also export the private key; they are not
 * offered when the key cannot be exported.
 */
public interface IKeyExporterFactory extends IFactory {

}
