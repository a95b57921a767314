/*
 * Shows a movable, optionally resizable rectangle frame over one PDF annotation on the viewer
 * canvas and writes the user's frame gestures back into annotation rectangles. basicOpen builds
 * the RectEditEdget from the annotation's normalized rectangle, and basicClose disposes it. The
 * frame's listener sends moves to onShapeMoved and resizes to onShapeChanged, and at the start of
 * each gesture couples the other selected annotations' rectangles to the frame. Both handlers set
 * a synchpoint, then call applyChange, which turns the difference between the old and new frame
 * into an offset and scale factors, applies them through each annotation's designer, and redraws.
 */
package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.SelectionTools;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.edget.IEdget;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.edget.shape.RectEditEdget;
import de.obvara.swt.edget.shape.ShapeControlAdapter;
import de.obvara.swt.edget.shape.ShapeEdget;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.viewer.model.ITransformationSupport;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An editor for rectangular shapes
 * 
 */
public class AnnotationShapeEditor extends AnnotationEditor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Holds the frame widget; it is null before basicOpen and after basicClose, which is why
	 * basicClose and updateRectangle check it.
	 */
	private RectEditEdget rectEditor;

	public AnnotationShapeEditor(IViewer viewer, PDAnnotation annotation) {
		super(viewer, annotation);
	}

	/**
	 * The offset and scale come from comparing the new frame with this editor's annotation, and
	 * the same delta is applied to each listed annotation relative to its own rectangle. For
	 * example, old 10,10 20x10 and new 15,10 40x10 give dx 5, dy 0, dw 2, dh 1, so another
	 * annotation at 100,0 10x10 becomes 105,0 20x10. newShape must be a Rectangle2D.
	 */
	protected void applyChange(Shape newShape, List annotations) {
		Rectangle2D old = getAnnotation().getRectangle().toNormalizedRectangle();
		Rectangle2D d = (Rectangle2D) newShape;
		double dx = d.getX() - old.getX();
		double dy = d.getY() - old.getY();
		// A zero width or height in the old rectangle leaves that size unscaled.
		double dw = old.getWidth() == 0d ? 1d : d.getWidth() / old.getWidth();
		double dh = old.getHeight() == 0d ? 1d : d.getHeight() / old.getHeight();
		Iterator it = annotations.iterator();
		while (it.hasNext()) {
			PDAnnotation annotation = (PDAnnotation) it.next();
			CDSRectangle rect = annotation.getRectangle().copy().normalize();
			rect.move((float) dx, (float) dy);
			rect.setWidth(rect.getWidth() * (float) dw);
			rect.setHeight(rect.getHeight() * (float) dh);
			IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
			// Annotations whose subtype has no registered designer are left unchanged.
			if (designer != null) {
				designer.setRect(annotation, rect);
			}
		}
	}

	/**
	 * Release additional resources from this {@link AnnotationEditor} working
	 * on a specific element
	 */
	@Override
	protected void basicClose() {
		if (getRectEditor() != null) {
			getRectEditor().dispose();
			setRectEditor(null);
		}
	}

	/**
	 * Initialize additional resources for this {@link AnnotationEditor} to work
	 * on a specific element
	 */
	@Override
	protected void basicOpen() {
		createRectEditor();
	}

	/**
	 * Duplicates an annotation onto its own page through its designer's transferable and returns
	 * the added annotation; a designer must exist for the subtype.
	 */
	protected PDAnnotation copyAnnotation(PDAnnotation annotation)
			throws AnnotationDesignerException {
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation);
		return designer.addTransferable(designer.createTransferable(annotation),
				PDAnnotationTools.getPage(annotation));
	}

	/**
	 * Create a transformation that can be applied to reflect the change of
	 * bounding box from <code>oldRect</code> to <code>newRect</code>
	 * 
	 * @param oldRect
	 * @param newRect
	 * @return The affine transformation
	 */
	protected AffineTransform createChangeTransform(Rectangle2D oldRect,
			Rectangle2D newRect) {
		double dx = newRect.getX() - oldRect.getX();
		double dy = newRect.getY() - oldRect.getY();
		// Composed transforms apply last-first, so a point is shifted by minus the old origin,
		// scaled, then offset to the new origin: old 0,0 10x10 to 5,5 20x10 maps point 10,10 to
		// 25,15.
		double scaleX = newRect.getWidth() / oldRect.getWidth();
		double scaleY = newRect.getHeight() / oldRect.getHeight();
		AffineTransform transform = new AffineTransform();
		// The transform scales about the old origin and then moves it onto the new origin.
		// Old 0,0 10x10 to 0,0 20x10 gives scale 2 x 1.
		transform.translate(oldRect.getX() + dx, oldRect.getY() + dy);
		transform.scale(scaleX, scaleY);
		transform.translate(-oldRect.getX(), -oldRect.getY());
		return transform;
	}

	/**
	 * Initialize a {@link RectEditEdget} for the current context
	 */
	protected void createRectEditor() {
		Rectangle2D rc = getAnnotation().getRectangle()
				.toNormalizedRectangle();
		// The viewer must be an IViewPart whose component implementation is a GEditControl,
		// otherwise the casts fail.
		EdgetCanvas canvas = ((GEditControl) ((IViewPart) getViewer())
				.getComponent().getImpl()).getCanvas();
		setRectEditor(new RectEditEdget(canvas, 2));
		IAnnotationDesigner designer = lookupAnnotationDesigner(getAnnotation());
		// Resize handles are enabled only when the annotation's designer supports resizing.
		getRectEditor().setResizeable(designer.supportsResize());
		getRectEditor().setRect(rc);
		getRectEditor().setShapeControlListener(new ShapeControlAdapter() {
			@Override
			public void defaultSelected(ShapeEdget edget) {
				doEditorSelected(edget);
			}

			@Override
			public void shapeChanged(ShapeEdget edget, Shape shape) {
				RectEditEdget rectEdget = (RectEditEdget) edget;
				// A move gesture may carry the copy flag, which makes onShapeMoved duplicate the
				// selection first; any other change is treated as a resize of this annotation
				// alone.
				if (rectEdget.isMove()) {
					onShapeMoved(edget, shape, rectEdget.isCopy());
				} else {
					onShapeChanged(edget, shape);
				}
			}

			@Override
			public void startGesture(ShapeEdget edget) {
				RectEditEdget rectEdget = (RectEditEdget) edget;
				// set other selected elements to be coupled
				List coupled = new ArrayList();
				List selection = getSelection();
				// getSelection gives null when the viewer has no selection support, and then
				// nothing is coupled.
				Iterator it = selection == null ? new ArrayList().iterator() : selection.iterator();
				while (it.hasNext()) {
					PDAnnotation anAnnotation = (PDAnnotation) it.next();
					// Identity check skips the edited annotation, because the frame itself stands
					// for it.
					if (anAnnotation == getAnnotation()) {
						continue;
					}
					coupled.add(anAnnotation.getRectangle()
							.toNormalizedRectangle());
				}
				rectEdget.setCoupled((Rectangle2D[]) coupled
						.toArray(new Rectangle2D[coupled.size()]));
			}
		});
		// Every edget event is forwarded to handleEvent, which does nothing here, so subclasses
		// can react by overriding it.
		getRectEditor().addListener(new IEdget() {
			public void handleEvent(EdgetEvent event) {
				AnnotationShapeEditor.this.handleEvent(event);
			}
		});
	}

	protected void doEditorSelected(ShapeEdget edget) {
		// do nothing
	}

	/**
	 * The type for this editor
	 * 
	 * @return The {@link Class} for this editor type
	 */
	@Override
	protected Class getEditorType() {
		return AnnotationShapeEditor.class;
	}

	/**
	 * The {@link RectEditEdget} for this editor
	 * 
	 * @return the rectEditor
	 */
	protected RectEditEdget getRectEditor() {
		return rectEditor;
	}

	/**
	 * Returns null without selection support, a list holding only this annotation when the
	 * selection is null or empty, and the selected elements when the selection has PDAnnotation
	 * type.
	 */
	protected List getSelection() {
		if (!(getViewer() instanceof ISelectionSupport)) {
			return null;
		}
		ISelection selection = ((ISelectionSupport) getViewer()).getSelection();
		if (selection == null || selection.isEmpty()) {
			List result = new ArrayList();
			result.add(getAnnotation());
			return result;
		}
		if (SelectionTools.hasType(selection, PDAnnotation.class)) {
			return selection.getElements();
		}
		// With a selection of another type the list is empty, so a move changes no annotation.
		return new ArrayList();
	}

	/**
	 * Handle edget events
	 * 
	 * @param event
	 */
	protected void handleEvent(EdgetEvent event) {
	}

	/**
	 * The designer is picked by annotation subtype from the global registry and may be null.
	 */
	protected IAnnotationDesigner lookupAnnotationDesigner(
			PDAnnotation annotation) {
		return AnnotationDesignerRegistry.get().lookupAnnotationDesigner(
				annotation.cosGetSubtype());
	}

	/**
	 * A resize changes only this annotation, even when others are selected; the synchpoint label
	 * names it through its designer.
	 */
	protected void onShapeChanged(ShapeEdget rectEdge, Shape newShape) {
		IAnnotationDesigner designer = lookupAnnotationDesigner(getAnnotation());
		setSynchpoint(Msg.getString(
				"AnnotationShapeEditor.actionLabel.edit", designer
						.getAnnotationLabel(getAnnotation())));
		List elements = new ArrayList();
		elements.add(getAnnotation());
		applyChange(newShape, elements);
		((IViewPart) getViewer()).getComponent().redraw();
	}

	protected void onShapeMoved(ShapeEdget rectEdge, Shape newShape,
			boolean duplicate) {
		List selection = getSelection();
		// Without selection support, only this annotation is moved.
		if (selection == null) {
			selection = new ArrayList();
			selection.add(getAnnotation());
		}
		if (duplicate) {
			String name = Msg.getString("AnnotationShapeEditor.actionLabel.various"); //$NON-NLS-1$
			Synchpoint synchpoint = setSynchpoint(Msg
					.getString("AnnotationShapeEditor.actionLabel.copy", name)); //$NON-NLS-1$
			List newList = new ArrayList();
			try {
				Iterator it = selection.iterator();
				while (it.hasNext()) {
					PDAnnotation any = (PDAnnotation) it.next();
					newList.add(copyAnnotation(any));
				}
			} catch (AnnotationDesignerException e) {
				synchpoint.rollback();
				Reporter.get().reportError("Error",
						"Error duplicating elements", e, 0);
				return;
			}
			// Only with selection support do the copies become the selection and receive the move;
			// otherwise the originals are moved.
			if (getViewer() instanceof ISelectionSupport) {
				((ISelectionSupport) getViewer())
						.setSelection(new ListSelection(newList));
				selection = newList;
			}
			// This editor stays on its annotation, which does not move: its frame goes back there.
			updateRectangle();
		} else {
			String name = Msg.getString("AnnotationShapeEditor.actionLabel.various"); //$NON-NLS-1$
			setSynchpoint(Msg
					.getString("AnnotationShapeEditor.actionLabel.edit", name)); //$NON-NLS-1$
		}
		applyChange(newShape, selection);
		((IViewPart) getViewer()).getComponent().redraw();
	}

	/**
	 * Set a specific {@link RectEditEdget}
	 * 
	 * @param rectEditor
	 *            the rectEditor to set
	 */
	protected void setRectEditor(RectEditEdget rectEditor) {
		this.rectEditor = rectEditor;
	}

	/**
	 * Maps a view rectangle to document coordinates by inverse-transforming its min and max
	 * corners. With a transform that scales by 2, the view rectangle 20,40 to 60,80 becomes 10,20
	 * 20x20. The viewer must implement ITransformationSupport.
	 */
	protected CDSRectangle transformRectInverse(Rectangle2D r) {
		// transform to "real"
		AffineTransform affineTransform = ((ITransformationSupport) getViewer())
				.getTransform();
		double[] rx = new double[4];
		rx[0] = r.getMinX();
		rx[1] = r.getMinY();
		rx[2] = r.getMaxX();
		rx[3] = r.getMaxY();
		try {
			// Both corner points are converted in place in the same array.
			affineTransform.inverseTransform(rx, 0, rx, 0, 2);
			Rectangle2D.Double rect = new Rectangle2D.Double(rx[0], rx[1], rx[2]
					- rx[0], rx[3] - rx[1]);
			return new CDSRectangle(rect).normalize();
		} catch (NoninvertibleTransformException e) {
			// A transform that cannot be inverted leaves the rectangle in view coordinates.
			return new CDSRectangle(r);
		}
	}

	/**
	 * Update the state/layout of a shown rectangle
	 */
	@Override
	protected void updateRectangle() {
		// Does nothing while no frame exists, for instance after basicClose.
		if (getRectEditor() != null) {
			Rectangle2D bounds = getAnnotation().getRectangle()
					.toNormalizedRectangle();
			getRectEditor().setRect(bounds);
		}
	}

}
