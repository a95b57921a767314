/*
 * Creates XHTML importers from an argument map and reports the file extensions they accept.
 * basicCreateInstance copies each recognised argument into a new importer. Absent numeric, string
 * and boolean values fall back to the importer's default constants, and absent locators become
 * null. getResultType declares the product to be a stream importer.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.instrument.exchange.framework.CommonImporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.instrument.exchange.framework.IStreamImporterFactory;
import com.rentatix.tools.deprecated.FileExtension;
import com.rentatix.tools.deprecated.FileExtensionSet;
import com.rentatix.tools.deprecated.IFileExtensionSet;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class XHTMLImporterFactory extends CommonImporterFactory implements IStreamImporterFactory {
	public static final String ID = XHTMLImporterFactory.class.getName();

	private final static IMessageBundle Msg = PACKAGE.Messages;

	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
	        XHTMLImporter importer = new XHTMLImporter(this);
	        // Locators are resolved through the application locator factory. A null base or
	        // stylesheet locator makes the importer fall back to the source's parent folder or to
	        // the default stylesheet search.
	        importer.setImportLocator(ArgTools.getLocator(args, "importLocator", null, //$NON-NLS-1$
	                        ApplicationLocatorFactory.get()));
	        importer.setBaseLocator(ArgTools.getLocator(args, XHTMLImporter.ARG_BASELOCATOR, null, ApplicationLocatorFactory
	                        .get()));
	        importer.setBorderTop(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_TOP, XHTMLImporter.DEFAULT_BORDER_TOP));
	        importer.setBorderBottom(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_BOTTOM,
	                        XHTMLImporter.DEFAULT_BORDER_BOTTOM));
	        importer.setBorderLeft(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_LEFT, XHTMLImporter.DEFAULT_BORDER_LEFT));
	        importer.setBorderRight(ArgTools.getFloat(args, XHTMLImporter.ARG_BORDER_RIGHT, XHTMLImporter.DEFAULT_BORDER_RIGHT));
	        importer.setPageIndex(ArgTools.getInt(args, XHTMLImporter.ARG_PAGE_INDEX, XHTMLImporter.DEFAULT_PAGE_INDEX));
	        importer.setFontName(ArgTools.getString(args, XHTMLImporter.ARG_FONTNAME, XHTMLImporter.DEFAULT_FONTNAME));
	        importer.setEmbedFonts(ArgTools.getBool(args, XHTMLImporter.ARG_EMBEDFONTS, XHTMLImporter.DEFAULT_EMBEDFONTS));
	        importer.setStylesheetLocator(ArgTools.getLocator(args, XHTMLImporter.ARG_STYLESHEET, null, ApplicationLocatorFactory
	                        .get()));
	        // Unlike the calls around it, this one passes no fallback value; whatever item comes
	        // back, any value other than STRICT makes the importer parse with tag soup.
	        importer.setParserMode((EnumParserMode) ArgTools.getEnumItem(args, EnumParserMode.META,
	                        XHTMLImporter.ARG_PARSERMODE));
	        importer.setDpi(ArgTools.getInt(args, XHTMLImporter.ARG_DPI, XHTMLImporter.DEFAULT_DPI));
	        return importer;
	}

	public Class<?> getResultType() {
	        return IStreamImporter.class;
	}

	public IFileExtensionSet getSupportedFileExtensions() {
	        // Builds a new set on each call, holding one entry with a localised description that
	        // covers four HTML-style extensions.
	        FileExtensionSet fes = new FileExtensionSet();
	        FileExtension fe = new FileExtension(Msg.getString("XHTMLImporterFactory.fileDescription")); //$NON-NLS-1$
	        fe.addExtension("html"); //$NON-NLS-1$
	        fe.addExtension("htm"); //$NON-NLS-1$
	        fe.addExtension("xhtml"); //$NON-NLS-1$
	        fe.addExtension("xhtm"); //$NON-NLS-1$
	        fes.addExtension(fe);
	        return fes;
	}
}
