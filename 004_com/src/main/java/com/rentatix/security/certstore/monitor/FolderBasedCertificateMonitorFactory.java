/*
 * Creates FolderBasedCertificateMonitor instances from an argument specification, setting the
 * threshold (14 days unless given) and the path filter (accept every path unless given). The
 * filter argument may already be an IPathFilter. It may also be nested args whose "includes" and
 * "excludes" strings are split at semicolons into PathFilter patterns.
 */
package com.rentatix.security.certstore.monitor;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.file.PathFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Arrays;

public class FolderBasedCertificateMonitorFactory extends
		CommonProcessorFactory<FolderBasedCertificateMonitor> {

	/**
	 * The fully qualified class name serves as the factory's identifier.
	 */
	public static final String ID = FolderBasedCertificateMonitorFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected FolderBasedCertificateMonitor basicCreateInstance(
			IArgs fullSpecification) throws ObjectCreationException {
		FolderBasedCertificateMonitor folderScanner = new FolderBasedCertificateMonitor(
				this);
		folderScanner.setThreshold(ArgTools.getInt(fullSpecification,
				FolderBasedCertificateMonitor.ARG_THRESHOLD, 14));
		folderScanner.setFilter(getArgFilter(fullSpecification,
				FolderBasedCertificateMonitor.ARG_FILTER, p -> true));
		return folderScanner;
	}

	protected IPathFilter getArgFilter(IArgs spec, String mapping,
			IPathFilter defaultValue) {
		// A missing argument yields the default; a ready filter object is used as is.
		Object filter = spec.get(mapping);
		if (filter == null) {
			return defaultValue;
		}
		if (filter instanceof IPathFilter) {
			return (IPathFilter) filter;
		}
		if (filter instanceof IArgs) {
			IArgs filterArgs = (IArgs) filter;
			// Without includes or excludes the PathFilter is returned with no patterns added.
			PathFilter rc = new PathFilter();
			String includes = ArgTools.getString(filterArgs, "includes", null);
			if (!StringTools.isEmpty(includes)) {
				Arrays.stream(includes.split(";")).forEach(
						p -> rc.addInclude(p));
			}
			String excludes = ArgTools.getString(filterArgs, "excludes", null);
			if (!StringTools.isEmpty(excludes)) {
				Arrays.stream(excludes.split(";")).forEach(
						p -> rc.addExclude(p));
			}
			return rc;
		}
		// Any other argument type, such as a plain string, fails creation with this exception.
		throw new IllegalArgumentException("Argument '" + mapping
				+ "' has invalid type.");
	}

	@Override
	public Class getResultType() {
		return FolderBasedCertificateMonitor.class;
	}
}
