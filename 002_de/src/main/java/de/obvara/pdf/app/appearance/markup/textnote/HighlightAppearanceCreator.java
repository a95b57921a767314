/*
 * Draws highlight markup into the annotation's normal appearance form. Each quadrilateral in the
 * quad points is filled with the annotation colour under a multiply blend mode, which darkens what
 * lies beneath instead of covering it. Opacity is added to the same graphics state when it is not
 * 1.0. Finally the form's bounding box is set to the annotation rectangle, and its matrix shifts
 * that rectangle's lower-left corner to the origin.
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
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDAppearanceTools;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDTextMarkupAnnotation;

public class HighlightAppearanceCreator extends MarkupAppearanceCreator {

	/**
	 * Content stream writer for the current call, replaced at the start of each call and closed
	 * before the form's box and matrix are set.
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
		PDExtGState extGState = PDExtGState.META.createNew();
		extGState.setBlendModeMultiply();
		// With AIS false, the CA and ca values are read as constant opacity for strokes and fills.
		extGState.cosSetField(PDExtGState.DK_AIS, COSBoolean.create(false));
		// At exactly 1.0, CA and ca stay unset, and the graphics state keeps its default full
		// opacity.
		if(opacity != 1.0){
			extGState.cosSetField(PDExtGState.DK_CA,
					COSFixed.create((float) opacity));
			extGState.cosSetField(PDExtGState.DK_ca,
					COSFixed.create((float) opacity));
		}
		creator.setExtendedState(null, extGState);
		float[] quadPoints = textMarkup.getQuadPoints();
		// Without quad points or a colour, nothing is drawn, but the form still receives its
		// bounding box and matrix below.
		if((quadPoints != null) && (color != null)){
			int index = 0;
			// Quad points come in groups of eight numbers, the x and y of four corners per
			// quadrilateral.
			while(index < quadPoints.length){
				float s1x = quadPoints[index++];
				float s1y = quadPoints[index++];
				float s2x = quadPoints[index++];
				float s2y = quadPoints[index++];
				float s3x = quadPoints[index++];
				float s3y = quadPoints[index++];
				float s4x = quadPoints[index++];
				float s4y = quadPoints[index++];
				CSDeviceTools.setNonStrokeColor(creator, color);
				// Corners are visited in the order 1, 2, 4, 3: for quad (0,10, 50,10, 0,0, 50,0)
				// the path runs (0,10), (50,10), (50,0), (0,0), which is a rectangle, not the
				// crossed shape that order 1, 2, 3, 4 would trace.
				creator.penMoveTo(s1x, s1y);
				creator.penLineTo(s2x, s2y);
				creator.penLineTo(s4x, s4y);
				creator.penLineTo(s3x, s3y);
				creator.pathClose();
				creator.pathFillNonZero();
			}
		}
		CDSRectangle rect = annot.getRectangle().normalize();
		creator.close();
		normalAppearance.setBoundingBox(annot.getNormalizedRectangle());
		CDSMatrix matrix = new CDSMatrix();
		// For rectangle (100,200)-(300,220), the matrix shifts by (-100,-200), so page point
		// (100,200) lands at the form origin.
		matrix.translate(-rect.getLowerLeftX(), -rect.getLowerLeftY());
		normalAppearance.setMatrix(matrix);
	}

	@Override
	public COSName getAnnotationType(){
		return PDTextMarkupAnnotation.CN_Subtype_Highlight;
	}

	@Override
	protected boolean supports(PDAnnotation annot){
		PDTextMarkupAnnotation annotation = (PDTextMarkupAnnotation) annot;
		return true;
	}

}
