/*
 * Draws strike-out markup as one stroked line through the middle of each quadrilateral in the
 * annotation's quad points, using the annotation colour. A graphics state carrying opacity is
 * built only when opacity is not 1.0, and it is applied before each line. The line runs across the
 * quad along one of two axes, chosen from the rotation of the page holding the annotation. As with
 * the other markup creators, the form's bounding box is then set to the annotation rectangle, with
 * a matrix moving its lower-left corner to the origin.
 */
package de.obvara.pdf.app.appearance.markup.textnote;

import de.obvara.pdf.app.appearance.markup.common.MarkupAppearanceCreator;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.content.common.CSDeviceTools;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDTextMarkupAnnotation;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;

public class StrikeOutAppearanceCreator extends MarkupAppearanceCreator {

	/**
	 * Reassigned on every call; it writes into the normal appearance form and is closed after all
	 * the lines are drawn.
	 */
	private CSCreator creator;

	@Override
	protected void createMarkupAppearanceContent(PDMarkupAnnotation annot,
			PDAppearance appearance){
		PDTextMarkupAnnotation textMarkup = (PDTextMarkupAnnotation) annot;
		PDForm normalAppearance = PDAppearanceTools.getNormalAppearance(
				appearance, null);
		creator = CSCreator.createNew(normalAppearance);
		float[] color = textMarkup.getColor();
		double opacity = textMarkup.getOpacity();
		// Stays null at opacity 1.0, so no graphics state is set and the default full opacity
		// applies.
		PDExtGState extGState = null;
		if(opacity != 1.0){
			extGState = PDExtGState.META.createNew();
			extGState.cosSetField(PDExtGState.DK_AIS, COSBoolean.create(false));
			extGState.cosSetField(PDExtGState.DK_CA,
					COSFixed.create((float) opacity));
			extGState.cosSetField(PDExtGState.DK_ca,
					COSFixed.create((float) opacity));
		}
		int rotation = getRotation(annot);
		float[] quadPoints = textMarkup.getQuadPoints();
		// A missing colour or missing quad points leaves the form without lines, though its box
		// and matrix are still set.
		if((quadPoints != null) && (color != null)){
			int index = 0;
			while(index < quadPoints.length){
				float s1x = quadPoints[index++];
				float s1y = quadPoints[index++];
				float s2x = quadPoints[index++];
				float s2y = quadPoints[index++];
				float s3x = quadPoints[index++];
				float s3y = quadPoints[index++];
				float s4x = quadPoints[index++];
				float s4y = quadPoints[index++];
				CSDeviceTools.setStrokeColor(creator, color);
				if(extGState != null){
					creator.setExtendedState(null, extGState);
				}
				// By default the line joins the midpoint of corners 1 and 3 to the midpoint of
				// corners 2 and 4: quad (0,10, 50,10, 0,0, 50,0) gives (0,5) to (50,5).
				float startX = (s1x + s3x) / 2;
				float startY = (s1y + s3y) / 2;
				float endX = (s2x + s4x) / 2;
				float endY = (s2y + s4y) / 2;
				// Rotations 90 and 270 leave a nonzero remainder, so the line instead joins the
				// midpoints of corners 1–2 and 3–4; for the same quad, that is (25,10) to (25,0).
				if((rotation % 180) != 0){
					startX = (s1x + s2x) / 2;
					startY = (s1y + s2y) / 2;
					endX = (s3x + s4x) / 2;
					endY = (s3y + s4y) / 2;
				}
				creator.penMoveTo(startX, startY);
				creator.penLineTo(endX, endY);
				creator.pathStroke();
			}
		}
		CDSRectangle rect = annot.getRectangle().normalize();
		creator.close();
		normalAppearance.setBoundingBox(annot.getNormalizedRectangle());
		CDSMatrix matrix = new CDSMatrix();
		matrix.translate(-rect.getLowerLeftX(), -rect.getLowerLeftY());
		normalAppearance.setMatrix(matrix);
	}

	@Override
	public COSName getAnnotationType(){
		return PDTextMarkupAnnotation.CN_Subtype_StrikeOut;
	}

	/**
	 * Returns the page's Rotate value passed through normalizeRotate, or the normalized 0 when the
	 * annotation has no page.
	 */
	protected int getRotation(PDAnnotation annot){
		PDPage page = PDAnnotationTools.getPage(annot);
		int rotate = 0;
		if(page != null){
			rotate = page.getRotate();
		}
		rotate = PDFGeometryTools.normalizeRotate(rotate);
		return rotate;
	}

	@Override
	protected boolean supports(PDAnnotation annot){
		PDTextMarkupAnnotation annotation = (PDTextMarkupAnnotation) annot;
		return true;
	}
}
