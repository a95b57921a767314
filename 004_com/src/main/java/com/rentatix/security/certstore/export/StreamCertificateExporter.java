package com.rentatix.security.certstore.export;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of exporters writing to a file or other stream target given by a locator. Subclasses
 * write the content; this class handles an existing target: without overwrite it is an error,
 * with append the new content follows the old one.
 */
public abstract class StreamCertificateExporter extends CommonCertificateExporter {

	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * The target locator given in the "locator" argument of <code>args</code>.
	 */
	public static ILocator getLocator(IArgs args) {
		return ArgTools.getLocator(args, ARG_LOCATOR, null, LocatorFactory.get());
	}

	private boolean append;

	private ILocator locator;

	private boolean overwrite;

	protected StreamCertificateExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// Without a target, the run fails before anything is read or written.
		ILocator target = getLocator();
		if (target == null) {
			throw new IOException("no export target given"); //$NON-NLS-1$
		}
		// The old content is read before the output stream is opened and is written back first.
		// This way, appending works even if the stream starts the file anew.
		byte[] previous = null;
		if (target.exists()) {
			if (!isOverwrite()) {
				throw new IOException("export target '" + target.getFullName() + "' exists"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Append without overwrite never gets here, because an existing target has already
			// failed.
			if (isAppend()) {
				previous = LocatorTools.getBytes(target);
			}
		}
		// The stream is closed even if write throws. ok() follows only a complete write.
		try (OutputStream out = target.getOutputStream()) {
			if (previous != null) {
				out.write(previous);
			}
			write(out);
		}
		ok();
	}

	public ILocator getLocator() {
		return locator;
	}

	public boolean isAppend() {
		return append;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Writes the exported content to <code>out</code>.
	 */
	protected abstract void write(OutputStream out) throws Exception;
}
