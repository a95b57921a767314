/*
 * Builds the normal appearance form XObject of an annotation by drawing a list of shapes into a
 * new content stream sized to the bounding box. While drawing, shapes call back into this creator
 * through getFontFactory and addFont, so the font set fills during the shape loop and is processed
 * after the stream is closed.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.app.appearance.common.AbstractLayeredAppearanceCreator;
import de.obvara.pdf.app.font.SubsetFontTools;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.platform.cwt.font.PlatformFontTools;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShapeAppearanceCreator extends AbstractLayeredAppearanceCreator {

	private List<Shape> shapes;

	/**
	 * A set, so a font registered by several shapes is handled once.
	 */
	private Set<PDFont> fonts = new HashSet<PDFont>();

	private final IFontFactory fontFactory = FontOutlet.get()
			.lookupFontFactory(null);

	public void addFont(PDFont font) {
		if (font == null) {
			return;
		}
		fonts.add(font);
	}

	@Override
	protected PDForm createAppearanceLayerN2(PDAnnotation annotation,
			CDSRectangle bbox) {
		PDForm xobj = (PDForm) PDForm.META.createNew();
		xobj.setBoundingBox(bbox);
		Point2D size = new Point2D.Double(bbox.getWidth(), bbox.getHeight());
		CSCreator creator = CSCreator.createNew(xobj);
		// Shapes are drawn in list order, so later ones paint over earlier ones; the list must be
		// set before this runs.
		for (Shape shape : getShapes()) {
			shape.draw(this, creator, annotation, size);
		}
		creator.close();
		// now handle additional (or all) font resources
		for (PDFont font : getFonts()) {
			// Runs after close, once every shape has had the chance to register its fonts.
			handleFont(font, creator);
		}
		return xobj;
	}

	public IFontFactory getFontFactory() {
		return fontFactory;
	}

	public Set<PDFont> getFonts() {
		return fonts;
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	protected void handleFont(PDFont font, CSCreator creator) {
		// Embedding is optional and its IOException is rethrown unchecked, while subsetting runs
		// for every registered font.
		if (isEmbedFonts()) {
			try {
				PlatformFontTools.embedFontFile(font);
			} catch (IOException ex) {
				throw new COSRuntimeException(ex);
			}
		}
		SubsetFontTools.subsetDedicatedFont(font, creator);
	}

	public void setFonts(Set<PDFont> fonts) {
		this.fonts = fonts;
	}

	public void setShapes(List<Shape> shapes) {
		this.shapes = shapes;
	}

}
