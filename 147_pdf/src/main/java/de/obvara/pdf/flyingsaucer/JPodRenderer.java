package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.locator.ILocator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.css.sheet.StylesheetInfo;
import org.xhtmlrenderer.css.style.CalculatedStyle;
import org.xhtmlrenderer.extend.UserInterface;
import org.xhtmlrenderer.layout.BoxBuilder;
import org.xhtmlrenderer.layout.Layer;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.PageBox;
import org.xhtmlrenderer.render.RenderingContext;
import org.xhtmlrenderer.render.ViewportBox;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.Java2DFontContext;
import org.xhtmlrenderer.swing.NaiveUserAgent;

/**
 * Renders an (X)HTML document with flying saucer into new pages appended to a PDF document.
 * The pages take the size of the CSS page boxes (A4 by default); images are scaled by the
 * resolution given ({@link #setDpi(int)}).
 */
public class JPodRenderer {

	/**
	 * The layout units per point.
	 */
	private static final int DOTS_PER_POINT = 20;

	private String baseURL;

	private int dpi = 96;

	private IFontFactory fontFactory;

	private PDDocument pdDoc;

	private ILocator stylesheetLocator;

	private Document w3cDoc;

	public JPodRenderer() {
		super();
	}

	protected SharedContext createSharedContext(final NaiveUserAgent userAgent) throws IOException {
		SharedContext shared = new SharedContext(userAgent);
		shared.setPrint(true);
		shared.setInteractive(false);
		shared.setMedia("print"); //$NON-NLS-1$
		// 72 × 20 = 1440 layout units per inch.
		shared.setDPI(72f * DOTS_PER_POINT);
		// Layout units per image pixel. At the default 96 dpi this is 20 × 72 / 96 = 15, i.e. 0.75
		// points. It is never below 1, and a dpi of 0 or less counts as 1.
		shared.setDotsPerPixel(Math.max(1, Math.round(DOTS_PER_POINT * 72f / Math.max(1, dpi))));
		if (baseURL != null) {
			shared.setBaseURL(baseURL);
		}
		// Resolved once; the user sheet is appended after the document's own sheets.
		final String stylesheetURI = stylesheetLocator == null ? null : stylesheetLocator.toURL().toExternalForm();
		XhtmlNamespaceHandler namespaceHandler = new XhtmlNamespaceHandler() {
			@Override
			public StylesheetInfo[] getStylesheets(Document doc) {
				StylesheetInfo[] sheets = super.getStylesheets(doc);
				if (stylesheetURI == null) {
					return sheets;
				}
				StylesheetInfo info = new StylesheetInfo();
				info.setUri(stylesheetURI);
				info.setOrigin(StylesheetInfo.USER);
				info.setType("text/css"); //$NON-NLS-1$
				info.setMedia("all"); //$NON-NLS-1$
				StylesheetInfo[] result = new StylesheetInfo[sheets.length + 1];
				System.arraycopy(sheets, 0, result, 0, sheets.length);
				result[sheets.length] = info;
				return result;
			}
		};
		shared.setNamespaceHandler(namespaceHandler);
		// No element is ever active, focused or hovered, so those pseudo classes never match in
		// print.
		shared.getCss().setDocumentContext(shared, namespaceHandler, w3cDoc, new UserInterface() {
			@Override
			public boolean isActive(Element e) {
				return false;
			}

			@Override
			public boolean isFocus(Element e) {
				return false;
			}

			@Override
			public boolean isHover(Element e) {
				return false;
			}
		});
		return shared;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public int getDpi() {
		return dpi;
	}

	public PDDocument getPdDoc() {
		return pdDoc;
	}

	public ILocator getStylesheetLocator() {
		return stylesheetLocator;
	}

	public Document getW3cDoc() {
		return w3cDoc;
	}

	protected void paintPage(RenderingContext rc, BlockBox root, PageBox page, JPodOutputDevice device) {
		page.paintBackground(rc, 0, Layer.PAGED_MODE_PRINT);
		page.paintMarginAreas(rc, 0, Layer.PAGED_MODE_PRINT);
		page.paintBorder(rc, 0, Layer.PAGED_MODE_PRINT);
		// Saved here and restored at the end, so the page clip does not carry over to the next
		// page.
		Shape working = device.getClip();
		Rectangle content = page.getPrintClippingBounds(rc);
		device.clip(content);
		// Shifts this page's slice of the layout, starting at its painting top, into the page's
		// content area.
		int top = -page.getPaintingTop() + page.getMarginBorderPadding(rc, CalculatedStyle.TOP);
		int left = page.getMarginBorderPadding(rc, CalculatedStyle.LEFT);
		device.translate(left, top);
		root.getLayer().paint(rc);
		device.translate(-left, -top);
		device.setClip(working);
	}

	/**
	 * Lay out the document and append its pages to the PDF document.
	 * 
	 * @throws IOException
	 *             when document or PDF document are missing or a resource cannot be read
	 */
	public void render() throws IOException {
		if (w3cDoc == null || pdDoc == null) {
			throw new IOException("document missing"); //$NON-NLS-1$
		}
		NaiveUserAgent userAgent = new NaiveUserAgent();
		if (baseURL != null) {
			userAgent.setBaseURL(baseURL);
		}
		SharedContext shared = createSharedContext(userAgent);
		// A 1 by 1 image, used only to get a Graphics2D for font metrics; disposed in finally.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scratch.createGraphics();
		try {
			LayoutContext layout = shared.newLayoutContextInstance();
			layout.setFontContext(new Java2DFontContext(graphics));
			shared.getTextRenderer().setup(layout.getFontContext());
			BlockBox root = BoxBuilder.createRootBox(layout, w3cDoc);
			// The first page box sizes the viewport, so the whole document is laid out at its
			// content width.
			PageBox first = Layer.createPageBox(layout, "first"); //$NON-NLS-1$
			root.setContainingBlock(new ViewportBox(
					new Rectangle(0, 0, first.getContentWidth(layout), first.getContentHeight(layout))));
			root.layout(layout);
			Dimension dimension = root.getLayer().getPaintingDimension(layout);
			root.getLayer().trimEmptyPages(layout, dimension.height);
			root.getLayer().layoutPages(layout);
			// where each page starts in the layout, from which paintPage paints it
			root.getLayer().assignPagePaintingPositions(layout, Layer.PAGED_MODE_PRINT);

			// One device for all pages, so fonts and images are shared across pages.
			JPodOutputDevice device = new JPodOutputDevice();
			device.setFontFactory(fontFactory);
			RenderingContext rc = shared.newRenderingContextInstance();
			rc.setFontContext(layout.getFontContext());
			rc.setOutputDevice(device);
			rc.setRootLayer(root.getLayer());
			List pages = root.getLayer().getPages();
			rc.setPageCount(pages.size());
			for (int i = 0; i < pages.size(); i++) {
				PageBox page = (PageBox) pages.get(i);
				rc.setPage(i, page);
				// Layout units to points: an A4 width of 11900 units gives 595 points.
				float width = page.getWidth(rc) / (float) DOTS_PER_POINT;
				float height = page.getHeight(rc) / (float) DOTS_PER_POINT;
				PDPage pdPage = PDPage.META.createNew();
				pdPage.setMediaBox(new CDSRectangle(0, 0, width, height));
				pdDoc.getPageTree().addNode(pdPage);
				CSCreator creator = CSCreator.createNew(pdPage);
				// The scale 1 / DOTS_PER_POINT turns layout units back into points.
				device.beginPage(pdPage, creator, height, 1.0 / DOTS_PER_POINT);
				paintPage(rc, root, page, device);
				device.endPage();
			}
		} finally {
			graphics.dispose();
		}
	}

	/**
	 * The base URL relative references (images, style sheets) are resolved against.
	 */
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	/**
	 * The resolution of images: a pixel is 72 / dpi points.
	 */
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * The document the pages are appended to and the factory of the fonts used (null for the
	 * default).
	 */
	public void setPdDoc(PDDocument pdDoc, IFontFactory fontFactory) {
		this.pdDoc = pdDoc;
		this.fontFactory = fontFactory;
	}

	/**
	 * A user style sheet applied in addition to the document's own.
	 */
	public void setStylesheetLocator(ILocator stylesheetLocator) {
		this.stylesheetLocator = stylesheetLocator;
	}

	public void setW3cDoc(Document w3cDoc) {
		this.w3cDoc = w3cDoc;
	}
}
