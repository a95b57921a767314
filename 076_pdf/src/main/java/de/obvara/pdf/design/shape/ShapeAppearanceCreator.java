/*
 * Builds an annotation's normal appearance content by laying out the configured Group inside the
 * form's bounding box and drawing it into a new content stream. Afterwards it processes every font
 * the shapes reported. The draw context handed to the shapes sends font registrations back into
 * the shared font set and supplies the font factory and a text format provider. setShape must be
 * called first, or layout fails on a null group; the font set is never cleared here, so fonts
 * gather across calls unless setFonts replaces the set.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.ITextFormatProvider;
import de.obvara.pdf.app.appearance.common.AbstractLayeredAppearanceCreator;
import de.obvara.pdf.app.appearance.widget.LayoutTools;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.geometry.PointSpec;

import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * This class renders a shape into the appearance stream and cares for the
 * required fonts and resources.
 * 
 */
public class ShapeAppearanceCreator extends AbstractLayeredAppearanceCreator {
	private Group group;

	private Set<PDFont> fonts = new HashSet<>();

	private final IFontFactory fontFactory;

	public ShapeAppearanceCreator() {
		// Looked up once at construction, so every appearance built by this instance uses the same
		// factory.
		this.fontFactory = FontOutlet.get().lookupFontFactory(null);
	}

	public void addFont(PDFont font) {
		// Null fonts are skipped; the set merges duplicates, so each font is handled once per
		// pass.
		if (font == null) {
			return;
		}
		fonts.add(font);
	}

	@Override
	protected CSContent createAppearanceLayerN2Content(final PDAnnotation annotation, PDForm form) {
		IDrawContext drawContext = new IDrawContext() {
			@Override
			public void addFont(PDFont font) {
				ShapeAppearanceCreator.this.addFont(font);
			}

			@Override
			public IFontFactory getFontFactory() {
				return ShapeAppearanceCreator.this.getFontFactory();
			}

			@Override
			public ITextFormatProvider getTextFormatProvider() {
				// A provider attached to the annotation wins; only widget annotations without one
				// get a format derived from the widget, and any other annotation yields null.
				Object textFormatProvider = AppearanceCreatorTools.getTextFormatProvider(annotation);
				if ((textFormatProvider == null) && annotation.isWidgetAnnotation()) {
					textFormatProvider = LayoutTools.createTextFormat((PDWidgetAnnotation) annotation);
				}
				return (ITextFormatProvider) textFormatProvider;
			}

		};
		CDSRectangle bbox = form.getBoundingBox();
		Dimension2D containerSize = new Dimension2D_Double(bbox.getWidth(), bbox.getHeight());
		// The group is sized to the full bounding box; its alignment may still change the laid-out
		// size read back below.
		group.setSizeSpec(PointSpec.absolute(containerSize.getWidth(), containerSize.getHeight()));
		group.layout(drawContext, containerSize);
		Dimension2D size = group.getSize();
		// adjust the BBox to the size of the laid out group
		bbox.resizeTo((float) size.getWidth(), (float) size.getHeight());
		// now create content
		CSCreator creator = CSCreator.createNew(form);
		// The laid-out size is passed as the container, matching the resized bounding box.
		group.draw(drawContext, creator, size);
		creator.close();

		// Fonts are handled only after drawing, because shapes register them during layout and
		// draw.
		for (PDFont font : getFonts()) {
			handleFont(font, creator);
		}

		return creator.getContent();
	}

	public IFontFactory getFontFactory() {
		return fontFactory;
	}

	public Set<PDFont> getFonts() {
		return fonts;
	}

	public Group getShape() {
		return group;
	}

	protected void handleFont(PDFont font, CSCreator creator) {
		if (isEmbedFonts()) {
			try {
				PlatformFontTools.embedFontFile(font);
			} catch (IOException e) {
				// The IOException is wrapped unchecked because createAppearanceLayerN2Content
				// declares no checked exceptions.
				throw new COSRuntimeException(e);
			}
		}
		// Subsetting runs whether or not the font file was embedded.
		SubsetFontTools.subsetDedicatedFont(font, creator);
	}

	public void setFonts(Set<PDFont> fonts) {
		this.fonts = fonts;
	}

	public void setShape(Group group) {
		this.group = group;
	}

}
