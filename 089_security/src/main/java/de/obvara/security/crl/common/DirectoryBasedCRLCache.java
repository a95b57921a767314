/*
 * Adds persistence to the in-memory CRL cache as a directory of ".crl" files. restore clears the
 * cache and feeds each file through addCRL, so the superclass keeps only the latest CRL per
 * issuer. store wipes the directory and writes every cached CRL as an index-numbered file. A dirty
 * flag, true for new instances, makes store skip writing until something has been added.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryBasedCRLCache extends CRLCache {

	private static final String CRL = ".crl";

	static private final Logger Log = LoggerFactory
			.getLogger(DirectoryBasedCRLCache.class);

	/**
	 * Set by addCRL and cleared after restore or store; removals and clear do not set it.
	 */
	private boolean dirty;

	public DirectoryBasedCRLCache() {
		super();
		dirty = true;
	}

	@Override
	public void addCRL(IX509CRL crl) {
		super.addCRL(crl);
		dirty = true;
	}

	public void restore(File directory) {
		if (!directory.exists()) {
			return;
		}
		clear();
		// load from directory
		File[] files = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(CRL);
			}
		});
		// listFiles gives null when the path is not a readable directory; the cache is already
		// cleared at this point and the dirty flag stays as it was.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				final IX509CRL crl = X509CertificateFactory.get().createCRL(is);
				addCRL(crl);
			} catch (IOException e) {
				// skip broken CRLs
			} catch (CRLException e) {
				// skip broken CRLs
			} finally {
				StreamTools.close(is);
			}
		}
		// The addCRL calls above set the flag, but the cache now matches the directory, so it is
		// reset.
		dirty = false;
	}

	public void store(File directory) throws IOException {
		if (!dirty) {
			return;
		}
		Collection crls = getCRLs();

		// The whole directory is deleted first, so any other files in it are lost.
		FileTools.deleteRecursivly(directory);
		directory.mkdir();

		int index = 0;
		Iterator i = crls.iterator();
		while (i.hasNext()) {
			IX509CRL crl = (IX509CRL) i.next();
			try {
				byte[] crlBytes = crl.getEncoded();
				FileTools.write(new File(directory, String.valueOf(index) + CRL),
						crlBytes);
			} catch (CRLException e) {
				Log.warn("failed to serialize CRL", e);
			}
			// The index advances even when encoding fails. With three CRLs where the second fails,
			// the files are "0.crl" and "2.crl".
			index++;
		}
		dirty = false;
	}
}
