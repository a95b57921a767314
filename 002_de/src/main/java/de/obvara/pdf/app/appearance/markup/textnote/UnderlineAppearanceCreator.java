/*
 * Draws underline markup as one stroked line per quadrilateral in the annotation's quad points,
 * using the annotation colour. An opacity graphics state is made only when opacity is not 1.0, and
 * it is applied before each line. The page rotation chooses which pair of quad corners forms the
 * line, so each rotation draws along a different edge of the quad. As with the other markup
 * creators, the form's bounding box is then set to the annotation rectangle, and a matrix moves
 * its lower-left corner to the origin.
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

public class UnderlineAppearanceCreator extends MarkupAppearanceCreator {

	/**
	 * Reassigned on every call; it writes into the normal appearance form and is closed once all
	 * quads are drawn.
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
				// With quad (0,10, 50,10, 0,0, 50,0) and rotation 0, the line runs from corner 3
				// to corner 4, that is (0,0) to (50,0).
				float startX = s3x;
				float startY = s3y;
				float endX = s4x;
				float endY = s4y;
				// For the same quad, rotation 90 draws (50,10) to (50,0), rotation 180 draws
				// (0,10) to (50,10), and rotation 270 draws (0,0) to (0,10). Any other remainder
				// keeps the default of corners 3 to 4.
				if((rotation % 360) == 90){
					startX = s2x;
					startY = s2y;
					endX = s4x;
					endY = s4y;
				}else if((rotation % 360) == 180){
					startX = s1x;
					startY = s1y;
					endX = s2x;
					endY = s2y;
				}else if((rotation % 360) == 270){
					startX = s3x;
					startY = s3y;
					endX = s1x;
					endY = s1y;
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
		return PDTextMarkupAnnotation.CN_Subtype_Underline;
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
