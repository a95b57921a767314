package de.obvara.pdf.rendering.misc;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.rendering.PDFBoxTools;
import de.obvara.pdf.rendering.page.AbstractPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;

/**
 * Renders the content of a page (white background, clipped to the crop box). The image of
 * the last rendering of a page is kept while the page content and the resolution stay the
 * same.
 */
public class PageContentRenderer extends AbstractPageRenderer {

	/** A rendered page image and what it was made from. */
	private static class Entry {
		/**
		 * Contents and resources are compared by identity, so an entry matches only the same
		 * objects at the same scale.
		 */
		Object contents;

		long fingerprint;

		BufferedImage image;

		Object resources;

		float scale;
	}

	/**
	 * Weak keys let an entry go once the page's COS object is no longer referenced elsewhere.
	 */
	private static final Map<COSObject, Entry> CACHE = new WeakHashMap<COSObject, Entry>();

	private static final int CACHE_SIZE = 6;

	/**
	 * Only the identity and length of the stream, or of each stream in an array, enter the result.
	 * A null or other value gives 17.
	 */
	protected static long fingerprint(COSObject contents) {
		long result = 17;
		COSObject base = contents == null ? null : contents.dereference();
		if (base instanceof COSStream) {
			return System.identityHashCode(base) * 31L + ((COSStream) base).getLength();
		}
		COSArray array = base == null ? null : base.asArray();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				COSObject part = array.get(i).dereference();
				result = result * 31 + System.identityHashCode(part);
				if (part instanceof COSStream) {
					result = result * 31 + ((COSStream) part).getLength();
				}
			}
		}
		return result;
	}

	public PageContentRenderer() {
		super();
	}

	@Override
	public void renderPage(PDPage page, Map<String, String> options, IGraphicsContext ctx)
			throws PageRenderingException {
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		if (box.getWidth() <= 0 || box.getHeight() <= 0) {
			return;
		}
		Shape clip = ctx.getClip();
		if (clip != null && !clip.intersects(box)) {
			return;
		}
		// The limited scale is both the resolution rendered at and the value the cache compares.
		float scale = PDFBoxTools.limitScale(box, PDFBoxTools.getScale(ctx.getTransform()));
		COSObject contents = page.cosGetField(PDPage.DK_Contents);
		PDResources resources = page.getResources();
		Object resourcesCos = resources == null ? null : resources.cosGetObject();
		long fingerprint = fingerprint(contents);
		BufferedImage image = null;
		// The lock covers only lookup and store. Rendering runs outside it, so two threads may
		// render the same page, and the later store wins.
		synchronized (CACHE) {
			Entry entry = CACHE.get(page.cosGetObject());
			if (entry != null && entry.scale == scale && entry.contents == contents.dereference()
					&& entry.fingerprint == fingerprint && entry.resources == resourcesCos) {
				image = entry.image;
			}
		}
		if (image == null) {
			try {
				CSContent pageContent = page.getContentStream();
				// A page without content renders from empty bytes, which gives only the
				// background.
				byte[] content = pageContent == null ? new byte[0] : pageContent.toByteArray();
				image = PDFBoxTools.renderContent(content, resources == null ? null
						: resources.cosGetDict(), box, scale, true);
			} catch (Exception e) {
				throw new PageRenderingException("rendering page failed", e); //$NON-NLS-1$
			}
			Entry entry = new Entry();
			entry.contents = contents.dereference();
			entry.fingerprint = fingerprint;
			entry.image = image;
			entry.resources = resourcesCos;
			entry.scale = scale;
			synchronized (CACHE) {
				// The whole cache is cleared rather than one entry evicted, which keeps at most
				// six images.
				if (CACHE.size() >= CACHE_SIZE) {
					CACHE.clear();
				}
				CACHE.put(page.cosGetObject(), entry);
			}
		}
		PDFBoxTools.drawImage(ctx, image, box);
	}
}
