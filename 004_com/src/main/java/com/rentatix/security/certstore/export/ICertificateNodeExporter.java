package com.rentatix.security.certstore.export;

import de.obvara.processor.model.IProcessor;

/**
 * A processor exporting a certificate store node.
 */
public interface ICertificateNodeExporter extends IProcessor {

}
