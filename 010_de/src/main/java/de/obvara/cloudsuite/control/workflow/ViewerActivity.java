/*
 * Opens a viewer for a document when entered, flags the document as previewed through an
 * attribute, and completes when the viewer stops. If the viewer is not running after opening, the
 * activity completes at once; otherwise a StoppedEvent listener calls ok(). onFinally stops a
 * viewer that is still running and drops the reference.
 */
package de.obvara.cloudsuite.control.workflow;

import de.obvara.cloudsuite.document.DocumentViewer;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;

public class ViewerActivity extends CommonActivity<Void, IActivity<?>> {

	/**
	 * The attribute key is made distinct by prefixing the class name; isPreviewed treats an absent
	 * value as false.
	 */
	private static final Attribute ATTR_PREVIEWED = new Attribute(
			ViewerActivity.class.getName() + ".previewed");

	public static boolean isPreviewed(IAttributeSupport attributeSupport) {
		Boolean value = (Boolean) attributeSupport
				.getAttribute(ATTR_PREVIEWED);
		if (value == null) {
			return false;
		}
		return value;
	}

	public static void setPreviewed(IAttributeSupport attributeSupport,
			boolean previewd) {
		attributeSupport.setAttribute(ATTR_PREVIEWED, previewd);
	}

	private final IDocument<?> document;

	Component parentWindow;

	private IViewer<?, ?, ?> viewer;

	private final INotificationListener<StoppedEvent> listenViewerStopped = new INotificationListener<StoppedEvent>() {
		@Override
		public void handleEvent(StoppedEvent event) {
			onViewerStopped();
		}
	};

	public ViewerActivity(IDocument<?> document, IActivity<?> parent) {
		super(parent);
		this.document = document;
	}

	@Override
	protected void basicEnterBefore() throws Exception {
		super.basicEnterBefore();

		// parentWindow must be set through setParentWindow before entering, otherwise null is
		// passed as the owner window.
		IViewer<?, ?, ?> viewer = DocumentViewer.open(getParentWindow(),
				getDocument());
		setViewer(viewer);
		if (viewer != null) {
			setPreviewed(getDocument(), true);
			// A started viewer is waited for through the stop event; a viewer that is already
			// stopped lets the activity finish right away.
			if (viewer.isStarted()) {
				viewer.addNotificationListener(StoppedEvent.ID, listenViewerStopped);
			} else {
				ok();
			}
		}
	}

	protected IMessageBundle getDefaultMessageBundle() {
		return PACKAGE.Messages;
	}

	private IDocument<?> getDocument() {
		return document;
	}

	Component getParentWindow() {
		return parentWindow;
	}

	private IViewer<?, ?, ?> getViewer() {
		return viewer;
	}

	@Override
	protected void onFinally() {
		// Stops the viewer only if it is still started, for example when the activity ends before
		// the viewer was closed.
		if (getViewer() != null && getViewer().isStarted()) {
			getViewer().stop();
		}
		setViewer(null);
		super.onFinally();
	}

	protected void onViewerStopped() {
		ok();
	}

	void setParentWindow(Component parentWindow) {
		this.parentWindow = parentWindow;
	}

	private void setViewer(IViewer<?, ?, ?> viewer) {
		this.viewer = viewer;
	}

}
