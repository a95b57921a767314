/*
 * Converts an HTML or XHTML file into pages of a PDF document. basicRun checks that the source
 * exists and works out a base location, which is the explicit one if set and otherwise the
 * source's parent. It then parses the source as XML in strict mode, or with the TagSoup parser in
 * any other mode. The resulting W3C DOM goes to a renderer together with a stylesheet, base URL,
 * font factory and dpi, and the renderer writes into the target PDF that createDefaultDocument
 * sizes from the page-size argument. The factory fills the settings through the setters before the
 * run. The font factory is created lazily and then cached.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.document.xml.XMLDocumentTools;
import com.rentatix.instrument.exchange.framework.StreamImporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.flyingsaucer.JPodRenderer;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.utils.DOMBuilder;
import org.ccil.cowan.tagsoup.Parser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XHTMLImporter extends StreamImporter {

	public static final String ARG_BASELOCATOR = "baseLocator"; //$NON-NLS-1$

	public static final String ARG_STYLESHEET = "stylesheet"; //$NON-NLS-1$

	public static final String ARG_BORDER_BOTTOM = "borderBottom"; //$NON-NLS-1$

	public static final String ARG_BORDER_LEFT = "borderLeft"; //$NON-NLS-1$

	public static final String ARG_BORDER_RIGHT = "borderRight"; //$NON-NLS-1$

	public static final String ARG_BORDER_TOP = "borderTop"; //$NON-NLS-1$

	public static final String ARG_EMBEDFONTS = "embedFonts"; //$NON-NLS-1$

	public static final String ARG_FONTNAME = "fontName"; //$NON-NLS-1$

	public static final String ARG_PAGE_INDEX = "pageIndex"; //$NON-NLS-1$

	public static final String ARG_PAGESIZE = "pageSize"; //$NON-NLS-1$

	/**
	 * The wizard page stores the chosen mode's id under this key, and the factory reads it back as
	 * an enumeration item.
	 */
	public static final String ARG_PARSERMODE = "parserMode"; //$NON-NLS-1$

	public static final String ARG_DPI = "dpi"; //$NON-NLS-1$

	public static final Attribute ATTR_PAGE = new Attribute("page"); //$NON-NLS-1$

	public static final float DEFAULT_BORDER_BOTTOM = 20;

	public static final float DEFAULT_BORDER_LEFT = 20;

	public static final float DEFAULT_BORDER_RIGHT = 20;

	public static final float DEFAULT_BORDER_TOP = 20;

	public static final boolean DEFAULT_EMBEDFONTS = true;

	public static final String DEFAULT_FONTNAME = "Helvetica"; //$NON-NLS-1$

	public static final int DEFAULT_PAGE_INDEX = 0;

	public static final String DEFAULT_PAGESIZE = "A4"; //$NON-NLS-1$

	public static final int DEFAULT_DPI = 72;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ILocator baseLocator;

	private float borderBottom = XHTMLImporter.DEFAULT_BORDER_BOTTOM;

	private float borderLeft = XHTMLImporter.DEFAULT_BORDER_LEFT;

	private float borderRight = XHTMLImporter.DEFAULT_BORDER_RIGHT;

	private float borderTop = XHTMLImporter.DEFAULT_BORDER_TOP;

	/**
	 * This has no initializer, unlike the other settings, so it is false until set; the factory
	 * sets it from the arguments with a default of true.
	 */
	private boolean embedFonts;

	/**
	 * Filled and cached by getFontFactory, so once it exists, changing embedFonts has no effect.
	 */
	private IFontFactory fontFactory;

	private ILocator stylesheetLocator;

	private String fontName = XHTMLImporter.DEFAULT_FONTNAME;

	private int pageIndex = XHTMLImporter.DEFAULT_PAGE_INDEX;

	/**
	 * Null until set; basicRun treats every value other than STRICT, null included, as tag-soup
	 * parsing.
	 */
	private EnumParserMode parserMode;

	private int dpi = XHTMLImporter.DEFAULT_DPI;

	public XHTMLImporter(IFactory importerFactory) {
	        super(importerFactory);
	}

	protected void basicRun() {
	        ILocator importLocator = this.getImportLocator();
	        // Checked up front so a missing file fails with a message naming it, outside the
	        // wrapping catch below.
	        if (!importLocator.exists()) {
	                String msg = XHTMLImporter.Msg
	                                .getString("XHTMLImporter.error.FileNotExist", new Object[] { importLocator.getFullName() }); //$NON-NLS-1$
	                throw new RuntimeException(msg);
	        }
	        Reader reader = null;
	        IProgressMonitor monitor = Reporter.get().reportActivityStart(
	                        XHTMLImporter.Msg.getMessage("XHTMLImporter.ActivityImporting"), 0); //$NON-NLS-1$
	        try {
	                ILocator baseLocator = getBaseLocator();
	                // With no explicit base, relative references in the source resolve against the
	                // folder that contains it.
	                if (baseLocator == null) {
	                        baseLocator = importLocator.getParent();
	                }

	                Document w3cDoc = null;
	                if (getParserMode() == EnumParserMode.STRICT) {
	                        w3cDoc = XMLDocumentTools.createW3cDocument(importLocator, baseLocator);
	                } else {
	                        // Tag-soup parsing accepts HTML that is not well-formed XML, such as
	                        // unclosed tags, and it does not use the base locator.
	                        w3cDoc = parseTagSoup(importLocator);
	                }

	                // Render HTML to PDF
	                JPodRenderer pdfRenderer = new JPodRenderer();
	                // This can throw IOException from the default stylesheet search; the catch
	                // below wraps it like any render failure.
	                pdfRenderer.setStylesheetLocator(getStylesheetLocator());
	                // base URL for resolving relative references such as images
	                if (baseLocator != null) {
	                        pdfRenderer.setBaseURL(baseLocator.toURL().toExternalForm());
	                }
	                pdfRenderer.setW3cDoc(w3cDoc);
	                // getFontFactory needs getPDDoc when fonts are embedded, so the target
	                // document must exist before this call.
	                pdfRenderer.setPdDoc(getPDDoc(), getFontFactory());
	                pdfRenderer.setDpi(getDpi());
	                pdfRenderer.render();
	                Reporter.get().reportStatus(
	                                Msg.getString("XHTMLImporter.StatusReady", new Object[] { importLocator.getLocalName() }), 0); //$NON-NLS-1$
	                // The watermark goes onto the finished document only after rendering, and only
	                // when basic authorization is missing.
	                if (!LicenseEnvironment.get().isAuthorizedBasic()) {
	                        WaterMarkCreator.get().doMark(getDocument());
	                }
	                ok();
	        } catch (Exception e) {
	                // Every exception from parsing, rendering or watermarking is wrapped under one
	                // generic import message, with the original kept as the cause.
	                String msg = Msg.getString("XHTMLImporter.error.Import"); //$NON-NLS-1$
	                throw new ComponentTargetException(msg, e);
	        } finally {
	                StreamTools.close(reader);
	                monitor.end();
	        }
	}

	protected IDocument createDefaultDocument() throws IOException {
	        // Only the page size is passed to the new document, defaulting to "A4" when the
	        // argument is absent; the document starts without pages, the renderer adds them.
	        IArgs args = Args.createNamed(ARG_PAGESIZE, ArgTools.getString(getArgs(), ARG_PAGESIZE, DEFAULT_PAGESIZE));
	        args.put("pageCount", 0); //$NON-NLS-1$
	        return DocumentTools.createNew("com.rentatix.document.pdf.PDFDocumentType", args); //$NON-NLS-1$
	}

	/**
	 * @return The base location to be used to resolve relative URIs in input files.
	 */
	public ILocator getBaseLocator() {
	        return baseLocator;
	}

	public float getBorderBottom() {
	        return borderBottom;
	}

	public float getBorderLeft() {
	        return borderLeft;
	}

	public float getBorderRight() {
	        return borderRight;
	}

	public float getBorderTop() {
	        return borderTop;
	}

	/**
	 * Three places are tried in order, and the first that exists is returned. First is
	 * exchange/xhtml/default.css in the profile directory, then the same path in the base
	 * directory. Last is default.css through a lookup factory built from the context, plus the
	 * importer factory when it is a locator factory. When none exists the result is null, so
	 * getStylesheetLocator then yields null.
	 */
	protected ILocator getDefaultStylesheetLocator() throws IOException {
	        ILocator result = FileLocatorFactory.PROFILEDIR.createLocator("exchange/xhtml/default.css"); //$NON-NLS-1$
	        if (!result.exists()) {
	                result = FileLocatorFactory.BASEDIR.createLocator("exchange/xhtml/default.css"); //$NON-NLS-1$
	                if (!result.exists()) {
	                        result = LocatorTools.createLookupFactory(getContext(), getFactory() instanceof ILocatorFactory ? (ILocatorFactory) getFactory() : null).createLocator("default.css"); //$NON-NLS-1$
	                        if (!result.exists()) {
	                                result = null;
	                        }
	                }
	        }
	        return result;
	}

	public int getDpi() {
	        return dpi;
	}

	/**
	 * The font factory to be used.
	 * 
	 * @return The font factory to be used.
	 * 
	 */
	public IFontFactory getFontFactory() {
	        // When fonts are embedded, the font outlet's factory for the current PDF is used.
	        // Otherwise a standard factory is used, and it is told not to embed new fonts because
	        // isEmbedFonts is false on this branch. A factory given through setFontFactory skips
	        // both branches.
	        if (fontFactory == null) {
	                if (isEmbedFonts()) {
	                        fontFactory = FontOutlet.get().lookupFontFactory(getPDDoc());
	                } else {
	                        StandardFontFactory sff = new StandardFontFactory();
	                        sff.setEmbedNew(isEmbedFonts());
	                        fontFactory = sff;
	                }
	        }
	        return fontFactory;
	}

	public String getFontName() {
	        return fontName;
	}

	public int getPageIndex() {
	        return pageIndex;
	}

	public EnumParserMode getParserMode() {
	        return parserMode;
	}

	public PDDocument getPDDoc() {
	        IDocument document = getDocument();
	        // With no target document yet this yields null; otherwise the implementation is cast
	        // to PDDocument, so the document must be a PDF one like createDefaultDocument builds.
	        if (document == null) {
	                return null;
	        }
	        return (PDDocument) document.getImpl();
	}

	public ILocator getStylesheetLocator() throws IOException {
	        // An explicit stylesheet takes precedence; otherwise the default search runs again on
	        // every call, since its result is not stored.
	        if (stylesheetLocator != null) {
	                return stylesheetLocator;
	        }
	        return getDefaultStylesheetLocator();
	}

	public boolean isEmbedFonts() {
	        return embedFonts;
	}

	protected Document parseTagSoup(ILocator locator) throws IOException, SAXException, ParserConfigurationException {
	        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        // An empty DOM document serves as the target: DOMBuilder turns the parser's SAX events
	        // into nodes appended to it, so after parsing it holds the whole tree.
	        Document document = documentBuilder.newDocument();
	        DOMBuilder domBuilder = new DOMBuilder(document);
	        Parser tagSoupParser = new Parser();
	        tagSoupParser.setContentHandler(domBuilder);
	        InputStream is = null;
	        try {
	                is = locator.getInputStream();
	                tagSoupParser.parse(new InputSource(is));
	        } finally {
	                // The stream is closed even when parsing throws.
	                StreamTools.close(is);
	        }
	        return document;
	}

	public void setBaseLocator(ILocator baseLocator) {
	        this.baseLocator = baseLocator;
	}

	public void setBorderBottom(float borderBottom) {
	        this.borderBottom = borderBottom;
	}

	public void setBorderLeft(float borderLeft) {
	        this.borderLeft = borderLeft;
	}

	public void setBorderRight(float borderRight) {
	        this.borderRight = borderRight;
	}

	public void setBorderTop(float borderTop) {
	        this.borderTop = borderTop;
	}

	public void setDpi(int dpi) {
	        this.dpi = dpi;
	}

	/**
	 * If true, all required fonts will be embedded in the target document. If false, only the names of the fonts will
	 * be used in the target document. The latter implies that the required fonts must be available in the current
	 * environment (i.e. installed for the current operating system).
	 * 
	 * @param embedFonts
	 *            A boolean indicating if fonts should be embedded in the target document.
	 */
	public void setEmbedFonts(boolean embedFonts) {
	        // This only matters if it is set before the first getFontFactory call, since the
	        // factory chosen then is cached.
	        this.embedFonts = embedFonts;
	}

	/**
	 * The font factory to be used.
	 * 
	 * @param fontFactory
	 *            A font factory.
	 * 
	 */
	public void setFontFactory(IFontFactory fontFactory) {
	        this.fontFactory = fontFactory;
	}

	public void setFontName(String fontName) {
	        this.fontName = fontName;
	}

	public void setPageIndex(int pageIndex) {
	        this.pageIndex = pageIndex;
	}

	public void setParserMode(EnumParserMode parserMode) {
	        this.parserMode = parserMode;
	}

	public void setStylesheetLocator(ILocator stylesheetLocator) {
	        this.stylesheetLocator = stylesheetLocator;
	}
}
