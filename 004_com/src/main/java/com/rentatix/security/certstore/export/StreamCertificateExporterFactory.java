/*
 * Builds stream-based certificate exporters: basicCreateExporter has the subclass create the bare
 * exporter through basicCreateStreamExporter, then sets a locator taken from the args plus the
 * "append" and "overwrite" flags, each defaulting to true when the args omit it.
 */
package com.rentatix.security.certstore.export;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class StreamCertificateExporterFactory extends
		CommonCertificateExporterFactory {

	public static final String ID = StreamCertificateExporterFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonCertificateExporter basicCreateExporter(IArgs args)
			throws de.obvara.tools.reflect.ObjectCreationException {
		StreamCertificateExporter exporter = basicCreateStreamExporter(args);
		exporter.setLocator(StreamCertificateExporter.getLocator(args));
		// default: exports should append files.
		exporter.setAppend(ArgTools.getBool(args, "append", true));
		// default: exports have permission to overwrite existing files
		exporter.setOverwrite(ArgTools.getBool(args, "overwrite", true));
		return exporter;
	}

	/**
	 * Subclasses create only the exporter object here, because basicCreateExporter afterwards sets
	 * the locator, append and overwrite values on whatever this returns.
	 */
	protected abstract StreamCertificateExporter basicCreateStreamExporter(IArgs args) throws ObjectCreationException;

}
