/*
 * Renders one PDF page into image bytes and returns them as a rendering aspect. getAspect reads
 * the page index, timeout and rendering parameters from the args. It then runs createImage on a
 * shared thread pool and waits up to the timeout in seconds. createImage gets the renderer as a
 * Spring bean under the configured name, or under a fallback name if that lookup fails. Any
 * failure while building the renderer yields a message image instead. On timeout the worker is
 * cancelled and a "Rendering timeout" message is drawn in the caller's thread.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.document.pdf.common.PDFAspectProvider;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspect;
import de.obvara.document.aspect.type.rendering.DocumentRenderingAspectType;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.aspect.type.rendering.RenderingTools;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;

public class DocumentRenderingAspectProvider extends PDFAspectProvider {

	private static final Logger Log = LoggerFactory.getLogger(DocumentRenderingAspectProvider.class);

	/**
	 * Static, so all provider instances share one cached pool that creates threads as concurrent
	 * renderings need them.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool(ThreadTools.newThreadFactory("rendering"));

	/**
	 * Timeout in seconds used whenever the effective timeout is zero or negative.
	 */
	private static final int MAX_TIMEOUT = 60;

	private static final String PDF_RENDERER_FALLBACK = "pdfRendererCwt";

	@Autowired
	private ApplicationContext applicationContext;

	@Value("${viewer.rendering.pdfRenderer:pdfRendererPdfium}")
	private String pdfRenderer;

	/**
	 * Default timeout in seconds, used when the args carry no numeric timeout.
	 */
	private int timeout = 20;

	public DocumentRenderingAspectProvider(@Autowired final DocumentRenderingAspectType type) {
		super(type);
	}

	protected byte[] createImage(final IDocument document, final int pageIndex,
			final RenderingParameters renderParams, final boolean fast) {
		IRenderer renderer;

		try {
			if (fast) {
				// The fast path skips the bean lookup. If the document is not a PDFDocument or the
				// page index is invalid, the cast or the page lookup throws, and the outer catch
				// draws that exception's message instead.
				renderer = new MessageRenderer("Rendering timeout", (PDFDocument) document, pageIndex, renderParams);
			} else {
				try {
					// The constructor arguments go to getBean, so the named bean is created for
					// this call with the document, page index and parameters, matching
					// PdfiumPdfRenderer's constructor.
					renderer = (IRenderer) applicationContext.getBean(pdfRenderer, document, pageIndex, renderParams);
				} catch (BeansException ex) {
					// A failed lookup, for instance when the renderer class cannot initialize, is
					// logged before the fallback bean is tried. A failure of the fallback reaches
					// the outer catch.
					Log.warn(ex.getMessage(), ex);
					renderer = (IRenderer) applicationContext.getBean(PDF_RENDERER_FALLBACK, document, pageIndex,
							renderParams);
				}
			}

		} catch (Exception ex) {
			try {
				// PlainImageDetails needs no page, so the message can still be drawn when the page
				// itself caused the failure.
				renderer = new MessageRenderer(ex.getMessage(), renderParams);
			} catch (Exception ignore) {
				// If the given parameters are unusable, for example an unknown image type, default
				// parameters are used.
				renderer = new MessageRenderer(ex.getMessage(), new RenderingParameters());
			}
		}

		try {
			// Errors here become InternalServerErrorException. When thrown on the pool they reach
			// getAspect wrapped in an ExecutionException.
			BufferedImage image = renderer.createImage();
			return RenderingTools.writeImage(image, renderParams);
		} catch (Exception ex) {
			throw new InternalServerErrorException("error rendering PDF document", ex);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {

		// Build DocumentRenderingAspect
		DocumentRenderingAspect aspect = new DocumentRenderingAspect(getType(), document);

		// Get PageIndex from args
		int pageIndex = ArgTools.getIntStrict(args, "pageIndex", 1);

		// Get Timeout from args with fallback
		int timeout = getTimeout();
		Object oTimeout = ArgTools.getObject(args, "timeout", null);
		// Only a Number overrides the configured timeout; a String such as "30" is ignored.
		if (oTimeout instanceof Number)
			timeout = ((Number) oTimeout).intValue();
		// For example a timeout of 0 or -5 becomes 60 seconds.
		if (timeout <= 0) {
			timeout = MAX_TIMEOUT;
		}

		// Get RenderingParameters from args with fallback
		Object oRenderingParameters = ArgTools.getObject(args, "renderingParameters", null);
		RenderingParameters renderingParameters = oRenderingParameters instanceof RenderingParameters
				? (RenderingParameters) oRenderingParameters
				: new RenderingParameters();

		// Run actual renderer
		final Future<byte[]> future = executor
				.submit(() -> createImage(document, pageIndex, renderingParameters, false));
	
		byte bytes[];
		try {

			bytes = future.get(timeout, TimeUnit.SECONDS);

		} catch (TimeoutException e) {

			// cancel(true) only interrupts the worker, so rendering stops only if its code reacts
			// to interruption. The fallback message image is drawn here with fast set.
			Log.debug("rendering timeout");

			// interrupt the rendering thread
			future.cancel(true);

			// try fast fallback rendering
			bytes = createImage(document, pageIndex, renderingParameters, true);

		} catch (Exception e) {
			// Covers the ExecutionException wrapping renderer errors, as well as interruption of
			// the waiting thread.
			throw ExceptionTools.wrap(e);
		}

		aspect.setBytes(bytes);
		// The format comes from the same parameters that writeImage used to encode the bytes.
		aspect.setFormat(renderingParameters.getFormat());

		return aspect;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setPdfRenderer(String pdfRenderer) {
		this.pdfRenderer = pdfRenderer;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}

}
