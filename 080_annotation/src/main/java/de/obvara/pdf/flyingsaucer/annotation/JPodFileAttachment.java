package de.obvara.pdf.flyingsaucer.annotation;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.flyingsaucer.JPodOutputDevice;
import de.obvara.pdf.flyingsaucer.replace.JPodReplacedElement;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.RenderingContext;
import org.xhtmlrenderer.util.XRRuntimeException;

/**
 * Integrate a PDF file attachment annotation into the PDF document.
 * 
 * The element itself takes only 1 px in the layout; the annotation is placed
 * over the padding box of the containing box and gets an empty appearance.
 */
public class JPodFileAttachment extends JPodReplacedElement {

	private static final DateTimeFormatter ISO_INSTANT;

	static {
		// Decode dates in ISO format that possibly have a time and an offset.
		//
		// Using DateTimeFormatterBuilder to enable
		// java.time.format.DateTimeFormatterBuilder.parseCaseInsensitive
		ISO_INSTANT = new DateTimeFormatterBuilder().parseCaseInsensitive()
				.append(DateTimeFormatter.ISO_LOCAL_DATE)
				.optionalStart()
				.appendLiteral('T')
				.append(DateTimeFormatter.ISO_LOCAL_TIME)
				.optionalEnd()
				.optionalStart()
				.appendOffsetId()
				.optionalEnd()
				.parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
				.parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
				.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
				.parseDefaulting(ChronoField.NANO_OF_SECOND, 0)
				.toFormatter()
				.withZone(ZoneId.systemDefault());
	}

	@Override
	protected void init(final LayoutContext context, final BlockBox box, final UserAgentCallback ua,
			final int cssWidth, final int cssHeight) {

		// Set size to 1 px to avoid affecting the layout
		setWidth(1);
		setHeight(1);
	}

	@Override
	public void paint(final RenderingContext ctx, final JPodOutputDevice out, final BlockBox box) {

		// We can have multiple BlockBoxes for a single element after a split.
		// We choose to set the containing box to the first box that contains a DOM element
		// and is not anonymous.
		Box containingBox = findContainingBox(box);
		// A box with no non-anonymous ancestor that has an element cannot be placed, so painting
		// stops with an error.
		if (containingBox == null) {
			throw new XRRuntimeException("No containing box found");
		}

		// We choose to place the annotation over the padding box.
		Rectangle2D d = getPaddingEdge(ctx, containingBox);

		// Transform from user space to device space
		d = transform(out, d);

		createAnnotation(out.getPage(), box, d);
	}

	/**
	 * Walks up from the parent, never the box itself, and returns the first ancestor that has an
	 * element and is not anonymous, or null if none.
	 */
	private Box findContainingBox(final Box box) {
		Box parent = box.getParent();

		while (true) {
			if (parent == null) {
				return null;
			}

			if (parent.getElement() != null && !parent.isAnonymous()) {
				return parent;
			}

			parent = parent.getParent();
		}
	}

	private Rectangle getPaddingEdge(final CssContext ctx, final Box box) {
		return box.getPaddingEdge(box.getAbsX(), box.getAbsY(), ctx);
	}

	private Rectangle2D transform(final JPodOutputDevice out, final Rectangle2D d) {
		return out.getTransform().createTransformedShape(d).getBounds2D();
	}

	/**
	 * Create a PDF annotation from an HTML element.
	 * <p>
	 * The validity of the HTML element is not checked. The following attribute
	 * values are used as arguments to the factory method:
	 * </p>
	 * <table border="1" cellspacing="0">
	 * <tr>
	 * <th>html.attr</th>
	 * <th>Default</th>
	 * <th>factory.create</th>
	 * </tr>
	 * <tr>
	 * <td>data</td>
	 * <td>-</td>
	 * <td>locator</td>
	 * </tr>
	 * <tr>
	 * <td>fileName</td>
	 * <td>&quot;unnamed&quot;</td>
	 * <td>fileName</td>
	 * </tr>
	 * <tr>
	 * <td>description</td>
	 * <td>null</td>
	 * <td>description</td>
	 * </tr>
	 * <tr>
	 * <td>label</td>
	 * <td>null</td>
	 * <td>label</td>
	 * </tr>
	 * <tr>
	 * <td>mediaType</td>
	 * <td>null</td>
	 * <td>mediaType</td>
	 * </tr>
	 * <tr>
	 * <td>creationDate</td>
	 * <td>null</td>
	 * <td>creationDate</td>
	 * </tr>
	 * <tr>
	 * <td>modDate</td>
	 * <td>null</td>
	 * <td>modDate</td>
	 * </tr>
	 * <tr>
	 * <td>pdfa3</td>
	 * <td>null</td>
	 * <td>pdfa3</td>
	 * </tr>
	 * <tr>
	 * <td>afRelationship</td>
	 * <td>null</td>
	 * <td>afRelationship</td>
	 * </tr>
	 * </table>
	 *
	 * @throws XRRuntimeException If the annotation could not be created
	 */
	private void createAnnotation(final PDPage page, final BlockBox box, final Rectangle2D d) {

		// Get all the attribute for the annotation factory from the element.
		final Element element = box.getElement();
		final Map m = new HashMap();
		// The data attribute is always decoded; when it is absent it reads as an empty string and
		// yields an empty locator.
		m.put("locator", getLocatorAttribute(element, "data"));
		putIfNotNull(m, "fileName", getStringAttribute(element, "fileName", "unnamed"));
		putIfNotNull(m, "description", getStringAttribute(element, "description", null));
		putIfNotNull(m, "label", getStringAttribute(element, "label", null));
		putIfNotNull(m, "mediaType", getStringAttribute(element, "mediaType", null));
		putIfNotNull(m, "creationDate", getDateAttribute(element, "creationDate"));
		putIfNotNull(m, "modDate", getDateAttribute(element, "modDate"));

		// pdfa3 is set to true whenever the attribute exists, whatever its value.
		if (element.hasAttribute("pdfa3")) {
			m.put("pdfa3", true);
			putIfNotNull(m, "afRelationship", getStringAttribute(element, "afRelationship", null));
		}

		// use own AppearanceCreator to create an empty appearance stream
		m.put("appearanceCreator", new EmptyAppearanceCreator());

		final PDAnnotation annot;
		try {
			// The rectangle passed is already in page space.
			annot = getAnnotationFactory().createAnnotation(page, d, m);
		} catch (ObjectCreationException e) {
			throw new XRRuntimeException("Failed to create annotation", e);
		}

		// Remove /T, /Subj, /Border and /C because file attachments are
		// invisible.
		annot.cosRemoveField(PDMarkupAnnotation.DK_T);
		annot.cosRemoveField(PDMarkupAnnotation.DK_Subj);
		annot.cosRemoveField(PDAnnotation.DK_Border);
		annot.cosRemoveField(PDAnnotation.DK_C);
	}

	private IAnnotationFactory getAnnotationFactory() {
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDFileAttachmentAnnotation.CN_Subtype_FileAttachment);
	}

	private <K, V> void putIfNotNull(final Map<K, V> map, final K key, final V value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * An empty attribute is treated like a missing one and gets the default.
	 */
	private String getStringAttribute(final Element element, final String name, final String defaultValue) {
		final String value = getAttribute(element, name);
		return value.isEmpty() ? defaultValue : value;
	}

	private ILocator getLocatorAttribute(final Element element, final String name) {
		String value = getAttribute(element, name);
		try {
			final byte[] buffer = Base64.getDecoder().decode(value);
			// The attribute name, not the fileName attribute, is given as the locator's name.
			return new ByteArrayLocator(buffer, name);
		} catch (IllegalArgumentException e) {
			throw new XRRuntimeException(String.format("%s/@%s is not valid Base64", element.getTagName(), name), e);
		}
	}

	private Date getDateAttribute(final Element element, final String name) {
		String isoDate = getAttribute(element, name);
		if (isoDate.isEmpty()) {
			return null;
		} else {
			try {
				// A date without an offset is taken in the system default zone, so the same text
				// can give different instants on different hosts.
				return Date.from(ISO_INSTANT.parse(isoDate, Instant::from));
			} catch (final DateTimeParseException e) {
				throw new XRRuntimeException(
						String.format("%s/@%s is not a valid ISO date", element.getTagName(), name), e);
			}
		}
	}

	private String getAttribute(final Element element, final String name) {
		// Names are lowercased with the root locale, so "fileName" is read as "filename"; the
		// element's attribute names must therefore be lowercase.
		return element.getAttribute(name.toLowerCase(Locale.ROOT));
	}
}
