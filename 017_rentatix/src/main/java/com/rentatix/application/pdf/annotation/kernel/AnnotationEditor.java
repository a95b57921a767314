/*
 * Base for an editor tied to one annotation shown in one viewer. open registers the editor as a
 * viewer attribute keyed by getEditorType, computes the device rectangle, runs the subclass
 * basicOpen, and then subscribes to viewer, tool stack, processor-creation and annotation-object
 * events. Those events either recompute the device rectangle and call updateRectangle, or go to
 * requestClose, which drops the annotation's focus and, when asked to, closes. close unsubscribes,
 * unregisters and then calls basicClose.
 */
package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.instrument.selection.FocusSupport;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.model.ITransformationSupport;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Support for adjustment of annotations in the viewer.
 * 
 * 
 */
public abstract class AnnotationEditor {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Returns whatever the viewer stores under the given class key, which editorActivate sets from
	 * getEditorType; the cast fails if something other than an AnnotationEditor is stored there.
	 */
	public static AnnotationEditor get(IViewer viewer, Class type) {
		return (AnnotationEditor) viewer.getAttribute(type);
	}

	/**
	 * Annotation bounds in device coordinates: the PDF rectangle mapped through the viewer
	 * transform, with each value truncated to int.
	 */
	private Rectangle deviceRect;

	private final INotificationListener listenProcessorCreated = new INotificationListener() {

		public void handleEvent(final Event event) {
			onProcessorCreated(event);
		}
	};;

	private final INotificationListener listenViewerStopRequested = new INotificationListener() {
		public void handleEvent(final Event event) {
			onViewerStopRequested(event);
		}
	};;

	/**
	 * the listener is activated as soon as a new tool is started and it is
	 * delegated to the annotationEditor. Then editing the currently selected
	 * object is no longer possible, so we must to stop editing the annotation.
	 */
	private final INotificationListener listenToolStartStop = new INotificationListener() {
		// Registered for both StartedEvent and StoppedEvent, so starting or ending any tool closes
		// the editor.
		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					requestClose(true);
				}
			});
		}
	};

	/**
	 * Only changes to the viewer's "page" attribute reach handlePageChanged.
	 */
	private final INotificationListener listenViewerPageChanged = new AttributeChangeListener(
			"page") {
		@Override
		public void handleAttributeChange(final AttributeChangedEvent event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					handlePageChanged(event);
				}
			});
		}
	};

	/**
	 * Registered under the same AttributeChangedEvent.ID as the page listener; the attribute name
	 * given here selects transform changes.
	 */
	private final INotificationListener listenTransformChanged = new AttributeChangeListener(
			ITransformationSupport.ATTR_TRANSFORM) {
		@Override
		public void handleAttributeChange(final AttributeChangedEvent event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					onTransformChanged(event);
				}
			});
		}
	};

	// model of the current active Viewer

	private final IViewer viewer;

	/**
	 * The same viewer object cast to IViewPart, so the constructor throws ClassCastException for a
	 * viewer that does not implement it.
	 */
	private final IViewPart viewPart;

	private GEditControl viewerComponent;

	private final PDAnnotation annotation;

	/**
	 * False from construction, so isOpen reports true even before open runs; only close sets it.
	 */
	private boolean closed;

	/**
	 * Called by close after listeners are removed and the editor is unregistered.
	 */
	protected abstract void basicClose();

	/**
	 * Called by open once the device rectangle and viewer component are set, before any listener
	 * is added.
	 */
	protected abstract void basicOpen();

	/**
	 * Does not check closed itself; requestClose guards against running it twice.
	 */
	public void close() {
		doRemoveListeners();
		editorDeactivate();
		basicClose();
		this.closed = true;
	}

	public AnnotationEditor(IViewer viewer, PDAnnotation annotation) {
		super();
		this.viewer = viewer;
		this.viewPart = (IViewPart) viewer;
		this.annotation = annotation;
	}

	/**
	 * Each registration here has a matching removal in doRemoveListeners, using the same listener
	 * instances, so close detaches all of them.
	 */
	protected void doAddListeners() {
		getViewer().addNotificationListener(AttributeChangedEvent.ID,
				listenTransformChanged);
		getViewer().addNotificationListener(AttributeChangedEvent.ID,
				listenViewerPageChanged);
		getViewer().addNotificationListener(StopRequestedEvent.ID,
				listenViewerStopRequested);
		Outlet.get().addNotificationListener(CreatedEvent.ID,
				listenProcessorCreated);
		getAnnotation().cosGetObject().addObjectListener(listenObjectChange);
		getToolStack().addNotificationListener(StartedEvent.ID,
				listenToolStartStop);
		getToolStack().addNotificationListener(StoppedEvent.ID,
				listenToolStartStop);
	}

	protected void doRemoveListeners() {
		getViewer().removeNotificationListener(AttributeChangedEvent.ID,
				listenTransformChanged);
		getViewer().removeNotificationListener(AttributeChangedEvent.ID,
				listenViewerPageChanged);
		getViewer().removeNotificationListener(StopRequestedEvent.ID,
				listenViewerStopRequested);
		Outlet.get().removeNotificationListener(CreatedEvent.ID,
				listenProcessorCreated);
		getAnnotation().cosGetObject().removeObjectListener(listenObjectChange);
		getToolStack().removeNotificationListener(StartedEvent.ID,
				listenToolStartStop);
		getToolStack().removeNotificationListener(StoppedEvent.ID,
				listenToolStartStop);
	}

	/**
	 * Replaces any editor previously stored on the viewer under the same key.
	 */
	protected synchronized void editorActivate() {
		getViewer().setAttribute(getEditorType(), this);
	}

	/**
	 * Clears the key only if it still points to this editor, so closing an older editor does not
	 * unregister a newer one of the same type.
	 */
	protected synchronized void editorDeactivate() {
		if (get(getViewer(), getEditorType()) != this) {
			return;
		}
		getViewer().setAttribute(getEditorType(), null);
	}

	/**
	 * @return the annotation
	 */
	public PDAnnotation getAnnotation() {
		return annotation;
	}

	protected Rectangle getDeviceRect() {
		return deviceRect;
	}

	/**
	 * @return The target EdgetCanvas or null if not available.
	 * 
	 */
	protected EdgetCanvas getEdgetCanvas() {
		GEditControl component = getViewerComponent();
		if (component == null) {
			return null;
		}
		return component.getCanvas();
	}

	protected Class getEditorType() {
		return AnnotationEditor.class;
	}

	protected ToolStack getToolStack() {
		return ToolStack.get(getViewPart().getApplicationWindow());
	}

	/**
	 * @return the viewer
	 */
	protected IViewer getViewer() {
		return viewer;
	}

	/**
	 * @return The target component or null.
	 * 
	 */
	protected GEditControl getViewerComponent() {
		return viewerComponent;
	}

	/**
	 * @return The active view part
	 */
	public IViewPart getViewPart() {
		return viewPart;
	}

	/**
	 * By default a page change only removes focus and leaves the editor open.
	 */
	protected void handlePageChanged(Event event) {
		requestClose(false);
	}

	public boolean isOpen() {
		return !closed;
	}

	public void mousePressed(EdgetEvent e) {
	}

	/**
	 * A null key or a change of the Rect entry recomputes the device rectangle and updates the
	 * subclass; a container-slot change closes the editor. Other keys are ignored.
	 */
	protected void onObjectChange(COSObject source, Object key, Object oldValue,
			Object newValue) {
		if (key == null || PDAnnotation.DK_Rect.equals(key)) {
			updateDeviceRect();
			updateRectangle();
		} else if (key == COSObject.SLOT_CONTAINER) {
			requestClose(true);
		}
	}

	/**
	 * Documents are compared by identity, and any other created instance is ignored.
	 * requestClose(false) clears focus but does not close.
	 */
	protected void onProcessorCreated(Event event) {
		IDocumentProcessor processor;
		Object instance = ((CreatedEvent) event).getInstance();
		if (!(instance instanceof IDocumentProcessor)) {
			return;
		}
		processor = (IDocumentProcessor) instance;
		if (getViewer().getDocument() == processor.getDocument()) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					requestClose(false);
				}
			});
		}

	}

	/**
	 * Starts from toRectangle rather than the normalized rectangle that updateDeviceRect uses. The
	 * casts truncate toward zero: x 10.7 and width 20.9 become 10 and 20.
	 */
	public void onTransformChanged(AttributeChangedEvent event) {
		Rectangle2D bbox = getAnnotation().getRectangle().toRectangle();
		this.viewerComponent = (GEditControl) ((IViewPart) viewer)
				.getComponent().getImpl();
		Rectangle2D rectangle = (Rectangle2D) bbox.clone();
		GeometryTools.transformRect(
				((ITransformationSupport) getViewer()).getTransform(),
				rectangle);
		deviceRect = new Rectangle((int) rectangle.getX(),
				(int) rectangle.getY(),
				(int) rectangle.getWidth(),
				(int) rectangle.getHeight());
		updateRectangle();
	}

	protected void onViewerStopRequested(final Event event) {
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				requestClose(true);
			}
		});
	}

	/**
	 * closed is reset and the editor registered first, the component and device rectangle are
	 * ready before basicOpen, and listeners are added last, so no event reaches an editor that is
	 * not set up.
	 */
	public void open() {
		this.closed = false;
		editorActivate();
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "open editor");
		}
		this.viewerComponent = ((GEditControl) ((IViewPart) viewer)
				.getComponent().getImpl());
		updateDeviceRect();
		basicOpen();
		doAddListeners();
	}

	/**
	 * Always clears the annotation's focus; the editor closes only when layoutRequired is true and
	 * it is still open.
	 */
	protected void requestClose(boolean layoutRequired) {
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), false);
		if (layoutRequired && !closed) {
			close();
		}
	}

	/**
	 * Records an undo synch point with the given message in the DocumentSession of the COS
	 * document behind the viewer's document.
	 */
	protected Synchpoint setSynchpoint(String message) {
		return DocumentSession
				.get(((PDDocument) getViewer().getDocument().getImpl())
						.cosGetDoc()).synchpoint(getViewer(), message);
	}

	/**
	 * transformRect's return value is discarded, so it works in place on the clone.
	 */
	protected void updateDeviceRect() {
		Rectangle2D rectangle = (Rectangle2D) getAnnotation().getRectangle()
				.toNormalizedRectangle().clone();
		GeometryTools.transformRect(
				((ITransformationSupport) getViewer()).getTransform(),
				rectangle);
		deviceRect = new Rectangle((int) rectangle.getX(),
				(int) rectangle.getY(),
				(int) rectangle.getWidth(),
				(int) rectangle.getHeight());
	}

	/**
	 * Subclass hook run after onObjectChange or onTransformChanged has recomputed the device
	 * rectangle.
	 */
	protected abstract void updateRectangle();

	/**
	 * Declared last but initialized before the constructor body runs, so doAddListeners finds it
	 * set.
	 */
	private final ICOSObjectListener listenObjectChange = new ICOSObjectListener() {
		public void changed(final COSObject source, final Object key,
				final Object oldValue, final Object newValue) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					onObjectChange(source, key, oldValue, newValue);
				}
			});
		}
	};
}
