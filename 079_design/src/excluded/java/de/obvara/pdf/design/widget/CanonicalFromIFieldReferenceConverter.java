/*
 * Turns a field reference into a preferences string. Only a NewFieldReference adds settings: the
 * create flag, visibility, rotation adjustment, an optional font name, page range, unit, both
 * alignments, and position and size in their scaled form. Any other reference produces the string
 * of an empty map.
 */
package de.obvara.pdf.design.widget;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.preferences.PreferencesTools;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class CanonicalFromIFieldReferenceConverter implements IConverter<IFieldReference, String> {
	@Override
	public String convert(IFieldReference source) throws ConversionException {
		Map<Object, Object> map = new HashMap<>();
		if (source instanceof NewFieldReference) {
			map.put("create", true);
			map.put("visible", source.isVisible());
			NewFieldReference newFieldReference = (NewFieldReference) source;
			// Stored as the text "true" or "false", unlike "visible", which is stored as a
			// Boolean.
			map.put("adjustForRotate",
					Boolean.valueOf(newFieldReference.isAdjustForRotate()).toString());
			Map<String, Object> fontMap = new HashMap<>();
			if (newFieldReference.getFontInfo().getFontName() != null) {
				fontMap.put("fontName", newFieldReference.getFontInfo().getFontName());
			}
			// The "font" entry is added only when a font name is set, so the map never holds an
			// empty font map.
			if (!fontMap.isEmpty()) {
				map.put("font", fontMap);
			}
			map.put("pageRange", newFieldReference.getPageSelector().asString());
			map.put("unit", newFieldReference.getDistanceUnit().getId());
			map.put("hAlign", newFieldReference.getHAlign().getId());
			map.put("vAlign", newFieldReference.getVAlign().getId());
			Point2D tempPoint = newFieldReference.getPositionScaled();
			// Written as "XxY" in the reference's own unit, for example 10.0 and 20.5 give
			// "10.0x20.5". Position and size must both be set.
			map.put("position", "" + tempPoint.getX() + "x" + tempPoint.getY());
			tempPoint = newFieldReference.getSizeScaled();
			map.put("size", "" + tempPoint.getX() + "x" + tempPoint.getY());
		}
		return PreferencesTools.toString(map);
	}

	public Class<?> getSourceType() {
		return IFieldReference.class;
	}

	public Class<?> getTargetType() {
		return Canonical.class;
	}
}
