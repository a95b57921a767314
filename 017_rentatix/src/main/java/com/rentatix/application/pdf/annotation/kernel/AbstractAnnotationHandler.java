package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.app.action.ActionTools;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.app.appearance.NullAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.swt.control.Tooltip;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.edget.IEdgetCanvas;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

/**
 * The default base class to implement annotation handlers.
 * 
 * This base class implements most of the default functionality for a tooltip
 * supporting annotation handler.
 * 
 * 
 */
public abstract class AbstractAnnotationHandler extends AnnotationHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	private static final String PREFERENCESNAME = "com.rentatix.prefs.document.pdf.annotation";

	/**
	 * Shared by all handler instances, so at most one tooltip is open at a time; createTooltip and
	 * closeTooltip keep that by closing the previous one first.
	 */
	private static Tooltip tooltip;

	/**
	 * Safe to call repeatedly; the field is nulled so a second call does nothing.
	 */
	protected static void closeTooltip() {
		if (tooltip != null) {
			tooltip.close();
			tooltip = null;
		}
	}

	private IAnnotationHandlerContext context;

	public AbstractAnnotationHandler() {
		super();
	}

	public AbstractAnnotationHandler(IAnnotationHandlerContext context) {
		super();
		this.context = context;
	}

	/**
	 * Outside the rectangle and not forced, the pressed appearance is dropped and the event is
	 * left unconsumed for other handlers. Otherwise the down appearance is set and redrawn before
	 * the mouse-down trigger runs, and only a non-popup double click (count 2) counts as
	 * selection.
	 */
	protected void basicMousePressed(EdgetEvent event, PDAnnotation annotation,
			boolean forced) {
		CDSRectangle rectangle = annotation.getRectangle();
		// forced skips the hit test, for callers that already know the press belongs to this
		// annotation.
		if (!forced && !rectangle.contains(event.x, event.y)) {
			// ?? we do not have a crossing
			annotation.removeAttribute(PDAppearance.class);
			return;
		}
		event.consume();
		// killen of open tooltip
		closeTooltip();
		// The appearance key is stored as an attribute on the annotation, so the redraw that
		// follows renders the pressed state.
		annotation.setAttribute(PDAppearance.class, PDAppearance.DK_D);
		redraw((IEdgetCanvas) event.getSource(), annotation);
		triggerMouseDown(annotation);
		if (!event.isPopupEvent() && (event.count == 2)) {
			handleSelection(event, annotation);
		}
	}

	/**
	 * Unlike pressing, the release is always consumed, even outside the rectangle, so the press
	 * that started here is always finished here.
	 */
	protected void basicMouseReleased(EdgetEvent event, PDAnnotation annotation,
			boolean forced) {
		event.consume();
		if (event.isPopupEvent()) {
			handlePopup(event, annotation);
		} else {
			handleActivation(event, annotation);
		}
		triggerMouseUp(annotation);
		// Back to the rollover state while still over the annotation, else no appearance state at
		// all.
		if (forced || annotation.getRectangle().contains(event.x, event.y)) {
			// we have a crossing
			annotation.setAttribute(PDAppearance.class, PDAppearance.DK_R);
		} else {
			// ?? we do not have a crossing
			annotation.removeAttribute(PDAppearance.class);
		}
		redraw((IEdgetCanvas) event.getSource(), annotation);
	}

	protected void createTooltip(Control control, String string) {
		closeTooltip();
		tooltip = new Tooltip(control, string, getTooltipDelay());
	}

	/**
	 * Never returns null: annotation subtypes with no registered creator get a
	 * NullAppearanceCreator.
	 */
	protected IAppearanceCreator getAppearanceCreator(PDAnnotation annotation) {
		COSName type = annotation.cosGetSubtype();
		IAppearanceCreator appearanceCreator = AppearanceCreatorRegistry.get()
				.lookupAppearanceCreator(type);
		if (appearanceCreator == null) {
			return new NullAppearanceCreator();
		}
		return appearanceCreator;
	}

	public IAnnotationHandlerContext getContext() {
		return context;
	}

	/**
	 * The cursor to be set when the Pointer of the mouse enters an annotation.
	 * 
	 * @return The cursor name to use.
	 */
	protected String getCursorEnterID(PDAnnotation annotation) {
		return "cursors/select";
	}

	/**
	 * The cursor to be set when the Pointer of the mouse leaves an annotation.
	 * 
	 * @return The cursor name to use.
	 */
	protected String getCursorExitID() {
		return "cursors/arrow";
	}

	/**
	 * The preferences node is resolved on every call, so subclasses that override
	 * getPreferencesName get their own node.
	 */
	public IPreferences getPreferences() {
		return PreferencesFactory.get().getRoot().node(getPreferencesName());
	}

	protected String getPreferencesName() {
		return PREFERENCESNAME;
	}

	/**
	 * The delay in ms until the tooltip is displayed.
	 * 
	 * By default this value is 500ms.
	 * 
	 * @return The delay in ms.
	 */
	protected long getTooltipDelay() {
		return 500;
	}

	/**
	 * @return The text for the tooltip to create.
	 */
	protected String getTooltipText(PDAnnotation annotation) {
		// null or an empty string means no tooltip is shown on enter.
		return null;
	}

	protected Object getTriggerEventTarget(PDAnnotation annotation) {
		// a default trigger event target
		return annotation;
	}

	/**
	 * Handling the activation event.
	 * 
	 * This method will be called when the annotation was activated by a
	 * mouseclick.
	 */
	protected void handleActivation(EdgetEvent event, PDAnnotation annotation) {
	}

	/**
	 * Handle popup menu activation.
	 * 
	 */
	protected void handlePopup(EdgetEvent event, PDAnnotation annotation) {
	}

	/**
	 * Handling the selection event.
	 * 
	 * This method will be called when the annotation was selected by mouse
	 * click.
	 */
	protected void handleSelection(EdgetEvent event, PDAnnotation annotation) {
	}

	@Override
	public void initialize(IAnnotationHandlerContext context) {
		this.context = context;
	}

	@Override
	public void mouseDragged(EdgetEvent event, PDAnnotation annotation) {
		// swallow mouse dragged
		event.consume();
	}

	@Override
	public void mouseEntered(EdgetEvent event, PDAnnotation annotation) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "annotation handler entered");
		}
		annotation.setAttribute(PDAppearance.class, PDAppearance.DK_R);
		// This local shadows the static tooltip field; it holds text only.
		String tooltip = getTooltipText(annotation);
		if ((tooltip != null) && (tooltip.length() > 0)) {
			createTooltip(event.editor, tooltip);
		}
		// Only an action that actually ran consumes the event; without one the event stays
		// available to others.
		TriggerEvent trigger = triggerMouseEnter(annotation);
		if ((trigger != null) && trigger.isExecuted()) {
			event.consume();
		}
		// The event source is expected to be both a Control and an IEdgetCanvas; both casts rely
		// on that.
		Control source = (Control) event.getSource();
		redraw((IEdgetCanvas) source, annotation);
		// be pedantic and check the mouse pointer
		SWTTools.setCursor(source, getCursorEnterID(annotation), getClass()
				.getClassLoader());
	}

	@Override
	public void mouseExited(EdgetEvent event, PDAnnotation annotation) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "annotation handler exited");
		}
		TriggerEvent trigger = triggerMouseExit(annotation);
		if ((trigger != null) && trigger.isExecuted()) {
			event.consume();
		}
		// The tooltip is closed and the appearance removed after the exit trigger, so the exit
		// action still sees the rollover state.
		closeTooltip();
		annotation.removeAttribute(PDAppearance.class);
		Control source = (Control) event.getSource();
		redraw((IEdgetCanvas) source, annotation);
		// be pedantic and check the mouse pointer
		SWTTools.setCursor(source, getCursorExitID(), getClass()
				.getClassLoader());
	}

	@Override
	public void mouseMoved(EdgetEvent event, PDAnnotation annotation) {
		// Events outside the rectangle are not consumed, so other handlers still receive them.
		if (annotation.getRectangle().contains(event.x, event.y)) {
			// swallow mouse move if within rectangle. We consume the event to
			// prevent handling base class
			event.consume();
		}
	}

	@Override
	public void mousePressed(EdgetEvent event, PDAnnotation annotation) {
		basicMousePressed(event, annotation, false);
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		basicMouseReleased(event, annotation, false);
	}

	/**
	 * Restore the preferences.
	 * 
	 * This method acquires the preferences and delegates the restoring to a
	 * overridable method.
	 * 
	 */
	public void preferencesRestore() {
		IPreferences store = getPreferences();
		preferencesRestore(store);
	}

	protected void preferencesRestore(IPreferences store) {
		// default implementation is empty
	}

	/**
	 * Save the preferences.
	 * 
	 * This method acquires the preferences and delegates the saving to a
	 * overridable method.
	 * 
	 */
	public void preferencesStore() {
		IPreferences store = getPreferences();
		preferencesStore(store);
	}

	protected void preferencesStore(IPreferences store) {
		// default implementation is empty
	}

	/**
	 * Redraw this annotation.
	 */
	protected void redraw(IEdgetCanvas canvas, PDAnnotation annotation) {
		// Normalized first so a rectangle given with swapped corners still has a positive width
		// and height; the fractions are cut off by the int casts.
		Rectangle2D rectangle = annotation.getRectangle()
				.toNormalizedRectangle();
		canvas.redrawModel((int) rectangle.getMinX(),
				(int) rectangle.getMinY(),
				(int) rectangle.getWidth(), (int) rectangle.getHeight(), false);
	}

	@Override
	public void renderAnnotation(PDAnnotation annotation,
			Map renderContextDictionary, IGraphicsContext igc) {
	}

	protected TriggerEvent triggerMouseDown(PDAnnotation annotation) {
		return ActionTools.annotationTriggerMouseDown(annotation);
	}

	protected TriggerEvent triggerMouseEnter(PDAnnotation annotation) {
		return ActionTools.annotationTriggerMouseEnter(annotation);
	}

	protected TriggerEvent triggerMouseExit(PDAnnotation annotation) {
		return ActionTools.annotationTriggerMouseExit(annotation);
	}

	protected TriggerEvent triggerMouseUp(PDAnnotation annotation) {
		return ActionTools.annotationTriggerMouseUp(annotation);
	}
}
