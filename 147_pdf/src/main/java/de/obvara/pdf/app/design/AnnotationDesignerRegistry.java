package de.obvara.pdf.app.design;

import de.obvara.pdf.cos.COSName;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Map;

/**
 * The default {@link IAnnotationDesignerRegistry}. The standard designers live in the design
 * parts; they are registered by class name when the registry is created, a class that is not on
 * the class path is skipped.
 */
public class AnnotationDesignerRegistry implements IAnnotationDesignerRegistry {

	/**
	 * Created and filled lazily in get; the class lock covers both steps.
	 */
	private static AnnotationDesignerRegistry Active;

	private static final String[] STANDARD_DESIGNERS = new String[] { //
			"de.obvara.pdf.design.widget.WidgetDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.link.LinkAnnotationDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupCircleDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupFileAttachmentDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupHighlightDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupInkDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupLineDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupPolygonDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupPolylineDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupSquareDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupStampDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupStrikeOutDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupTextDesigner", //$NON-NLS-1$
			"de.obvara.pdf.design.markup.MarkupUnderlineDesigner", //$NON-NLS-1$
	};

	public static synchronized AnnotationDesignerRegistry get() {
		if (Active == null) {
			Active = new AnnotationDesignerRegistry();
			// Standard designers are registered before get returns, so no caller sees an empty
			// registry.
			Active.registerStandardDesigners();
		}
		return Active;
	}

	private final Map<COSName, IAnnotationDesigner> designers = new HashMap<>();

	protected AnnotationDesignerRegistry() {
		super();
	}

	@Override
	public synchronized IAnnotationDesigner lookupAnnotationDesigner(COSName type) {
		if (type == null) {
			return null;
		}
		return designers.get(type);
	}

	@Override
	public synchronized void registerAnnotationDesigner(IAnnotationDesigner designer) {
		COSName type = designer.getAnnotationType();
		if (type != null) {
			// One designer per type: a later registration replaces an earlier one, so registering
			// after get overrides a standard designer. A designer without a type is ignored.
			designers.put(type, designer);
		}
	}

	protected void registerStandardDesigners() {
		// Entries of the same type replace earlier ones, so later entries win.
		for (String className : STANDARD_DESIGNERS) {
			try {
				Class<?> clazz = Class.forName(className);
				// A class without an accessible no-argument constructor, or one that is not an
				// IAnnotationDesigner, is logged and skipped; the remaining classes are still
				// tried.
				registerAnnotationDesigner((IAnnotationDesigner) clazz.getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				// not part of this installation
			} catch (Exception e) {
				PACKAGE.Log.log(Level.WARN, "cannot create annotation designer " + className, e); //$NON-NLS-1$
			}
		}
	}
}
