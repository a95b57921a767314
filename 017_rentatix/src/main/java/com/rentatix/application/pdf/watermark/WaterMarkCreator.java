/*
 * Stamps a text watermark onto PDF documents, and in a simpler form onto images, through one
 * shared instance. Stamping can happen at once through the doMark overloads, or later when a
 * document is flagged with doMarkOnSave. The deferred route relies on a ProcessorWatchdog that
 * start() registers on the Outlet. When a document processor is created for a flagged document,
 * the watchdog stamps the document, clears the flag and marks it as watermarked. Two private
 * attribute keys on the document hold this state. The watermark text is resolved lazily from the
 * message bundle and then cached for every later stamp.
 */
package com.rentatix.application.pdf.watermark;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.tools.application.SimpleWaterMark;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Basic class for creating watermarks in pdf documents.
 */
public class WaterMarkCreator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static String WATER_MARK_TEXT_DEFAULT = "www.pdf-watermark.example";

	/**
	 * Fresh Object keys cannot clash with any other attribute key on the document, because only
	 * this class holds references to them.
	 */
	private static final Object KEY_MARK_ON_SAVE = new Object();

	private static final Object KEY_WATER_MARKED = new Object();

	public static final String ARG_TRANSPARENT = "transparent";

	/**
	 * Give the singleton instance
	 * 
	 * @return Give the singleton instance
	 */
	public static WaterMarkCreator get() {
		if (INSTANCE == null) {
			INSTANCE = new WaterMarkCreator();
		}
		return INSTANCE;
	}

	protected static boolean isMarkOnSave(IAttributeSupport document) {
		Object obj = document.getAttribute(KEY_MARK_ON_SAVE);
		return obj != null;
	}

	protected static boolean isWaterMarked(IAttributeSupport document) {
		Object obj = document.getAttribute(KEY_WATER_MARKED);
		return obj != null;
	}

	protected static void setMarkOnSave(IAttributeSupport document, Object obj) {
		document.setAttribute(KEY_MARK_ON_SAVE, obj);
	}

	protected static void setWaterMarked(IAttributeSupport document) {
		document.setAttribute(KEY_WATER_MARKED, Boolean.TRUE);
	}

	private static WaterMarkCreator INSTANCE;

	private ProcessorWatchdog watchdog;

	private String waterMarkText;

	private boolean started = false;

	protected WaterMarkCreator() {
		super();
	}

	/**
	 * The "transparent" argument defaults to true, so the library's default alpha is kept unless a
	 * caller passes false. With false, both stroking and fill alpha are forced to 1 and the mark
	 * becomes fully opaque.
	 */
	protected void basicMark(PDDocument document, IArgs args) {
		boolean transparent = ArgTools.getBoolean(args, ARG_TRANSPARENT, true);
		SimpleWaterMark waterMark = new SimpleWaterMark(document, getWaterMarkText());
		if (!transparent) {
			waterMark.setStrokingAlpha(1f);
			waterMark.setNonStrokingAlpha(1f);
		}
		waterMark.doIt();
	}


	/**
	 * The graphics are rotated 45 degrees about the image origin before drawing. The point (10,
	 * 10) is therefore measured along the rotated axes, so the text runs diagonally down and to
	 * the right from near the top-left corner. Disposing the graphics releases them; the pixels
	 * stay drawn in the image.
	 */
	public void doMark(BufferedImage bufImage) {

		Graphics2D bufImageGfx = bufImage.createGraphics();
		Font f = new Font("Arial", Font.BOLD, 24);
		bufImageGfx.setFont(f);
		bufImageGfx.setColor(Color.BLACK);

		bufImageGfx.rotate(Math.toRadians(45));
		bufImageGfx.drawString(getWaterMarkText(), 10, 10);

		bufImageGfx.dispose();

	}
	
	public void doMark(IDocument document) {
		doMark(document, Args.create());
	}

	public void doMark(IDocument document, IArgs args) {
		// A document whose implementation is not a PDPage document is rejected with a
		// LicenseException rather than being silently ignored.
		if (!(document.getImpl() instanceof PDDocument)) {
			throw new LicenseException("watermark not supported for " + document);
		}
		doMark((PDDocument) document.getImpl(), args);
	}

	public void doMark(PDDocument document) {
		doMark(document, Args.create());
	}

	public void doMark(PDDocument document, IArgs args) {
		// The watermarked attribute makes repeated calls on the same PDDocument no-ops, so the
		// text is never stamped twice by this route.
		if (isWaterMarked(document)) {
			return;
		}
		basicMark(document, args);
		setWaterMarked(document);
	}

	/**
	 * start() runs first so the watchdog is already listening when a processor for this document
	 * is created. The flag only takes effect through that watchdog.
	 */
	public void doMarkOnSave(IDocument document) {
		start();
		setMarkOnSave(document, Boolean.TRUE);
	}

	/**
	 * The bundle is consulted only while the cached text is null. A missing pattern or any
	 * exception falls back to the default text. Passing null to setWaterMarkText therefore
	 * triggers a fresh lookup on the next use.
	 */
	protected String getWaterMarkText() {
		try {
			if (waterMarkText == null) {
				waterMarkText = Msg.getPattern("WaterMark.text");
				if (waterMarkText == null) {
					waterMarkText = WATER_MARK_TEXT_DEFAULT;
				}
			}
		} catch (Exception e) {
			waterMarkText = WATER_MARK_TEXT_DEFAULT;
		}
		return waterMarkText;
	}

	public void setWaterMarkText(String waterMarkText) {
		this.waterMarkText = waterMarkText;
	}

	/**
	 * The method is synchronized and guarded by the started flag, so several calls create only one
	 * watchdog until stop() clears the flag.
	 */
	public synchronized void start() {
		if (started == true) {
			// already started
			return;
		}
		watchdog = new ProcessorWatchdog(Outlet.get()) {
			@SuppressWarnings("rawtypes")
			@Override
			protected void processorCreated(IProcessor processor) {

				IDocument document = ((IDocumentProcessor) processor).getDocument();
				if (isMarkOnSave(document)) {
					new SimpleWaterMark((PDDocument) document.getImpl(), getWaterMarkText()).doIt();
					// now ensure we don't do it again
					setMarkOnSave(document, null);
					setWaterMarked(document);
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			protected boolean supports(IProcessor processor) {
				return processor instanceof IDocumentProcessor;
			}
		};
		watchdog.setLabel("watermark creator watch processors");
		watchdog.start();
		this.started = true;
	}

	/**
	 * Resetting started lets a later start() build a new watchdog instead of reusing the stopped
	 * one.
	 */
	public synchronized void stop() {
		if (watchdog != null) {
			watchdog.stop();
		}
		this.started = false;
	}
}
