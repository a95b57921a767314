/*
 * Creates PDFDocument wrappers in three ways: from an existing PD or COS document, by opening one
 * through a locator, or by building a new document from arguments. Opening through a locator
 * stores the wrapper as an attribute on the PDDocument, so a PDDocument that already has a wrapper
 * returns it instead of getting a second one. Any failure while opening closes the partly opened
 * COS document and surfaces as an IOException. New documents get XMP metadata, a creator, a page
 * mode, a rotation, a number of equally sized pages and, when the arguments ask for it, a GoTo
 * open action.
 */
package com.rentatix.document.pdf;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentFactory;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.xmp.XMPStructure;
import de.obvara.pdf.xmp.XMPStructureException;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Management of {@link PDFDocument} instances.
 * 
 */
public class PDFDocumentType extends
		CommonDocumentType<PDFDocument, PDDocument> {
	/**
	 * The identifier of the {@link PDFDocumentType}.
	 */
	final static public String ID = "com.rentatix.document.pdf.PDFDocumentType"; //$NON-NLS-1$

	public static final String ARG_PAGEMODE = "pageMode"; //$NON-NLS-1$
	public static final String ARG_ZOOM = "zoom"; //$NON-NLS-1$
	public static final String ARG_GOTOPAGE = "gotoPage"; //$NON-NLS-1$

	/**
	 * Used only on error paths: a null document is ignored and a failure to close is swallowed, so
	 * the exception that is rethrown is the original one.
	 */
	protected static void forceClose(COSDocument doc) {
		if (doc == null) {
			return;
		}
		try {
			doc.close();
		} catch (IOException e) {
			// cleanup only
		}
	}

	/**
	 * A private Object key, so only this class can read or set the cached wrapper attribute.
	 */
	private static final Object ATTR_DOCUMENT = new Object();

	/**
	 * Provide syntactic sugar for default actions.
	 */
	private void addExplicitDestination(IArgs args, PDDocument pdDocument,
			PDActionGoTo action) {
		int page = getGoToPage(args);
		PDPage pdPage = pdDocument.getPageTree().getPageAt(page);
		// When no page is found, the method returns without adding a destination, so the action
		// gets no D entry.
		if (pdPage == null) {
			return;
		}
		String zoom = getZoom(args);
		COSArray destination = COSArray.create();
		destination.add(pdPage.cosGetObject());
		COSFixed left = COSFixed.create(0.0F);
		// Top is the media box height, which is the top edge for boxes that start at y 0; e.g. an
		// A4 page gives 841.
		COSFixed top = COSFixed.create(pdPage.getMediaBox().getHeight());
		// Both the long names and the PDF display-mode names are accepted. Fit takes no
		// coordinates, FitH and FitV take top, and XYZ takes left, top and zoom.
		if (zoom.equals("fitPage") || zoom.equals("Fit")) { //$NON-NLS-1$ //$NON-NLS-2$
			destination.add(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
		} else if (zoom.equals("fitPageHorizontal") || zoom.equals("FitH")) { //$NON-NLS-1$ //$NON-NLS-2$
			destination.add(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
			destination.add(top);
		} else if (zoom.equals("fitPageVertical") || zoom.equals("FitV")) { //$NON-NLS-1$ //$NON-NLS-2$
			destination.add(PDExplicitDestination.CN_DISPLAY_MODE_FitV);
			destination.add(top);
		} else if (zoom.equals("original") || zoom.equals("XYZ")) { //$NON-NLS-1$ //$NON-NLS-2$
			destination.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
			destination.add(left);
			destination.add(top);
			destination.add(COSFixed.create(1.0F));
		} else { // default to "current"
			destination.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
			destination.add(left);
			destination.add(top);
			// In an XYZ destination a zoom of 0 keeps the viewer's current zoom, so unknown zoom
			// values behave as "current".
			destination.add(COSFixed.create(0.0F));
		}
		action.cosGetDict().put(PDActionGoTo.DK_D, destination);
	}

	@Override
	protected PDFDocument basicCreateFromImpl(ILocator locator, Object impl) {
		if (impl instanceof PDDocument) {
			return new PDFDocument(this, (PDDocument) impl);
		} else if (impl instanceof COSDocument) {
			return new PDFDocument(this,
					PDDocument.createFromCos((COSDocument) impl));
		}
		return null;
	}

	@Override
	protected PDFDocument basicCreateFromLocator(ILocator locator, IArgs args)
			throws IOException {
		COSDocument cosDocument = null;
		try {
			cosDocument = (COSDocument) COSDocumentFactory.get()
					.createDocument(locator, ArgTools.toMap(args));
			PDDocument pdDocument = PDDocument.createFromCos(cosDocument);
			if (pdDocument != null) {
				pdDocument.getCatalog();
				XMPStructure.createFromCos(pdDocument.cosGetDoc());
			}
			PDFDocument result = (PDFDocument) pdDocument
					.getAttribute(ATTR_DOCUMENT);
			if (result == null) {
				result = new PDFDocument(this, pdDocument);
				pdDocument.setAttribute(ATTR_DOCUMENT, result);
			}
			return result;
		} catch (IOException e) {
			// Both handlers close the COS document. Other exceptions are wrapped in an IOException
			// with the cause attached, so callers only have to handle IOException.
			forceClose(cosDocument);
			throw e;
		} catch (Exception e) {
			forceClose(cosDocument);
			IOException e2 = new IOException(
					"Error reading document (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			e2.initCause(e);
			throw e2;
		}
	}

	@Override
	protected PDFDocument basicCreateNew(IArgs args) {
		PDDocument pdDocument = PDDocument.createNew();
		// ensure xmp data is created
		XMPStructure xmp = XMPStructure.createFromCos(pdDocument.cosGetDoc());
		pdDocument.setCreator(computeCreator());
		try {
			xmp.persist();
		} catch (XMPStructureException e) {
			// ignored
		}
		pdDocument.getCatalog().setPageMode(getPageMode(args).getId());
		EnumRotation rotation = getRotation(args);
		// A rotation of 0 is not written. Other rotations are set once on the page tree rather
		// than on each page.
		if (rotation.getDegrees() != 0) {
			pdDocument.getPageTree().setRotate(rotation.getDegrees());
		}
		for (int i = 0; i < getPageCount(args); i++) {
			PDPage pdPage = PDPage.META.createNew();
			// MediaBox from current pagesize
			Point2D pageSize = PageProcessorTools.getPageSize(args);
			pdPage.setMediaBox(new CDSRectangle(0, 0, (int) pageSize.getX(),
					(int) pageSize.getY()));
			pdDocument.getPageTree().addNode(pdPage);
		}
		// Because && binds tighter than ||, an open action is added when gotoPage lies between 1
		// and pageCount-1, or when zoom is not "current". For example, pageCount 3 with gotoPage 2
		// qualifies, while gotoPage 0 with zoom "current" adds no action.
		if (getGoToPage(args) < getPageCount(args) && getGoToPage(args) > 0
				|| !getZoom(args).equals("current")) { //$NON-NLS-1$
			PDActionGoTo action = PDActionGoTo.META
					.createNew();
			addExplicitDestination(args, pdDocument, action);
			pdDocument.setOpenAction(action);
		}
		return new PDFDocument(this, pdDocument);
	}

	private String computeCreator() {
		// The template is filled from application values; if evaluation fails, the fixed name
		// below is used.
		String template = "${app.name} ${app.major}.${app.minor}"; //$NON-NLS-1$
		try {
			return (String) TemplateEvaluator.get().evaluate(template,
					Args.create());
		} catch (EvaluationException e) {
			// fall back to the default creator
		}
		return "obvara PDF tools"; //$NON-NLS-1$
	}

	protected String getBaseName(Object context) {
		return "New PDF Document"; //$NON-NLS-1$
	}

	protected String getBaseType(Object context) {
		return "pdf"; //$NON-NLS-1$
	}

	protected String getDefaultDefaultExtension() {
		return "pdf"; //$NON-NLS-1$
	}

	protected String getDefaultDefaultMimeType() {
		return "application/pdf"; //$NON-NLS-1$
	}

	protected int getGoToPage(IArgs args) {
		// Defaults to 0, the first page, when no gotoPage argument is given.
		return ArgTools.getInt(args, ARG_GOTOPAGE, 0);
	}

	public String getLabel() {
		return "PDF"; //$NON-NLS-1$
	}

	protected int getPageCount(IArgs args) {
		// With no pageCount argument, one page is created.
		return ArgTools.getInt(args, "pageCount", 1); //$NON-NLS-1$
	}

	protected EnumPageMode getPageMode(IArgs args) {
		return (EnumPageMode) ArgTools.getEnumItem(args, EnumPageMode.META,
				ARG_PAGEMODE);
	}

	protected EnumRotation getRotation(IArgs args) {
		// The integer argument becomes the lookup id, e.g. 90 becomes "90".
		return (EnumRotation) EnumRotation.META.getItemOrDefault(""
				+ ArgTools.getInt(args, "pageRotation", 0)); //$NON-NLS-1$
	}

	protected String getZoom(IArgs args) {
		// The default "current" means no open action is added unless gotoPage requests one.
		return ArgTools.getString(args, ARG_ZOOM, "current"); //$NON-NLS-1$
	}

}
