package com.rentatix.security.certificate.export;

import de.obvara.processor.model.IProcessor;

/**
 * A processor writing a certificate (and possibly its private key) to some target; the factories
 * of exporters are looked up by this type.
 */
public interface ICertificateExporter extends IProcessor {

}
