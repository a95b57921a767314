package com.rentatix.security.certstore.certs;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

/**
 * A base implementation for certificate importing
 */
public abstract class CommonCertificateImporter extends CommonProcessor
		implements ICertificateImporter {

	private static final ILogger Log = PACKAGE.Log;

	public CommonCertificateImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		List<IVirtualKeyStoreEntry> entries = importCertificates();
		setResult(entries);
		ok();
	}

	/**
	 * Do the import
	 * 
	 * @return a list of {@link IVirtualKeyStoreEntry} imported provides another
	 *         source to the certstore.
	 * @throws Exception
	 */
	protected abstract List<IVirtualKeyStoreEntry> importCertificates()
			throws Exception;
}
