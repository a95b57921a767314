/*
 * Builds the appearance of a text note annotation by drawing an icon picked from the annotation's
 * icon name out of the shared TextNoteIcons set. A missing name, or one the set cannot look up,
 * falls back to the set's default icon. After the icon draws its appearance, the annotation
 * rectangle is adjusted to match that new appearance.
 */
package de.obvara.pdf.app.appearance.markup.text;

import de.obvara.pdf.app.appearance.markup.common.IIcon;
import de.obvara.pdf.app.appearance.markup.common.MarkupAppearanceCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDTextAnnotation;

public class TextAppearanceCreator extends MarkupAppearanceCreator {

	@Override
	protected void createMarkupAppearanceContent(PDMarkupAnnotation annot,
			PDAppearance appearance){
		// The cast assumes this creator is only handed text annotations.
		PDTextAnnotation text = (PDTextAnnotation) annot;
		COSName iconName = text.getIconName();
		IIcon icon = null;
		if(iconName != null){
			icon = TextNoteIcons.get().lookupIcon(iconName);
		}
		// Reached both when no icon name was given and when lookupIcon found no match for it, so
		// any unregistered name draws the default icon.
		if(icon == null){
			icon = TextNoteIcons.get().getDefaultIcon();
		}
		// create the icon
		PDAppearance newAppearance = icon.createAppearance(annot, appearance);
		// set the bounding box accordingly
		PDAnnotationTools.adjustRectangleToAppearance(annot, newAppearance);
	}

	@Override
	public COSName getAnnotationType(){
		// The subtype under which this creator is offered for annotations.
		return PDTextAnnotation.CN_Subtype_Text;
	}

	@Override
	protected boolean supports(PDAnnotation annot){
		PDTextAnnotation annotation = (PDTextAnnotation) annot;
		return true;
	}
}
