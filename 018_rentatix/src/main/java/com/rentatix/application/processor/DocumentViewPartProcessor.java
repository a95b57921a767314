/*
 * View part processor bound to one document. It acquires a reference on the document along with
 * its resources, and when resources are released it releases that reference and clears the
 * document. While started it listens for the document's attribute changes and turns them into its
 * own label, changed and redisplay events. Labels and tips are marked with "* " while the document
 * has unsaved changes. A stop request with unsaved changes asks the user whether to save, and the
 * answer can veto the stop.
 */
package com.rentatix.application.processor;

import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;
import java.util.Set;

public abstract class DocumentViewPartProcessor<D extends IDocument<DI>, DI>
		extends ViewPartProcessor<DocumentViewPartProcessor<D, DI>> implements
		IViewer<D, DI, DocumentViewPartProcessor<D, DI>> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static Object getDocumentHashValue(IArgs args, String name) {
		return args.get(name);
	}

	private D document;

	/**
	 * Handle returned by acquire; the same handle must be passed back to release.
	 */
	private Object documentReferenceHandle;

	private INotificationListener listenDocumentAttributeChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			onDocumentAttributeChanged((AttributeChangedEvent) event);
		}
	};

	public DocumentViewPartProcessor(IFactory factory, D document) {
		super(factory);
		this.document = document;
	}

	@Override
	protected void acquireResources() throws IOException {
		// A null document skips acquire, and releaseResources then skips release as well.
		if (getDocument() != null) {
			documentReferenceHandle = getDocument().acquire();
		}
		super.acquireResources();
	}

	@Override
	protected String basicGetLabel() {
		// For short name "a.txt" this gives "* a.txt" while the document has unsaved changes.
		if (getDocument().isChanged()) {
			return "* " + getShortName();
		} else {
			return getShortName();
		}
	}

	@Override
	protected DocumentViewPartProcessor basicGetResult() {
		return this;
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		// The hash check runs after the base start and before the listener is added; basicStop
		// removes the listener before the base stop, mirroring this order.
		checkDocumentHash(false);
		getDocument().addNotificationListener(AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
	}

	@Override
	protected void basicStop() throws Exception {
		getDocument().removeNotificationListener(AttributeChangedEvent.ID,
				listenDocumentAttributeChanged);
		super.basicStop();
	}

	/**
	 * Returns whether stopping may proceed. Yes returns the save result, so a failed save keeps
	 * the view open. Cancel returns false. No, which is also the preselected option, returns true
	 * without saving.
	 */
	protected boolean basicStopRequested(Set conditions) {
		if (hasUnsavedChanges()) {
			int result = RequestConfirmation
					.requestYesNoCancel(
							null,
							Msg.getMessage("CommonProcessor.TitleSaveChanges"),
							Msg.getMessage(
									"CommonProcessor.QuerySaveChanges",
									getSaveChangesName()),
							RequestConfirmation.OPTION_NO);
			if (result == RequestConfirmation.OPTION_YES) {
				return saveChanges();
			}
			if (result == RequestConfirmation.OPTION_CANCEL) {
				return false;
			}
		}
		return true;
	}

	protected void checkDocumentHash(boolean force) throws IOException {
		// The expected digest comes from this processor's args under "documentHash"; force is
		// passed through unchanged.
		IDigest digest = ArgTools.getDigest(getArgs(), "documentHash");
		DocumentTools.checkHash(getDocument(), digest, force);
	}

	public D getDocument() {
		return document;
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("C");
	}

	public String getLongName() {
		// Example: short name "a.txt" and document long name "docs/a.txt" give "[a.txt] -
		// docs/a.txt"; getTip puts "* " in front while the document is changed.
		return "[" + getShortName() + "] - " + getDocument().getLongName();
	}

	protected String getSaveChangesName() {
		return getShortName();
	}

	@Override
	public String getShortName() {
		return getDocument().getShortName();
	}

	@Override
	public String getTip() {
		if (getDocument().isChanged()) {
			return "* " + getLongName();
		} else {
			return getLongName();
		}
	}

	protected boolean hasUnsavedChanges() {
		// Returns false once releaseResources has cleared the document.
		return getDocument() != null && getDocument().isChanged();
	}

	protected void onDocumentAttributeChanged(AttributeChangedEvent event) {
		// Attributes are compared by reference, so events must carry these same constants. The
		// checks are independent rather than else-if. Label and locator changes both raise a label
		// change carrying the event's old and new values.
		if (event.getAttribute() == IPresentationSupport.ATTR_LABEL) {
			triggerLabelChanged(event.getOldValue(), event.getNewValue());
		}
		if (event.getAttribute() == CommonDocument.ATTR_LOCATOR) {
			triggerLabelChanged(event.getOldValue(), event.getNewValue());
		}
		if (event.getAttribute() == CommonDocument.ATTR_CHANGED) {
			triggerChangedChanged();
		}
		if (event.getAttribute() == CommonDocument.ATTR_ALL) {
			// SWT UI must be touched on the UI thread, so redisplayAll runs inside the runnable
			// before the all-changed event is fired.
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					redisplayAll();
				}
			});
			triggerChangedAll();
		}
	}

	/**
	 * Empty hook for subclasses to rebuild their display after the whole document has changed.
	 */
	protected void redisplayAll() {
	}

	@Override
	protected void releaseResources() {
		// Releasing with the acquired handle and then nulling the document makes a second call a
		// no-op.
		if (document != null) {
			document.release(documentReferenceHandle);
			document = null;
		}
		super.releaseResources();
	}

	protected boolean saveChanges() {
		// The save is delegated to the saver functor named by its factory class, with the document
		// under "document". Any exception counts as a failed save and returns false, which keeps a
		// stop request from proceeding.
		Args args = Args.create();
		args.put("document", getDocument());
		try {
			FunctorTools
					.perform(
							"com.rentatix.application.document.processor.DocumentSaverFactory",
							args);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void triggerChangedChanged() {
		// Fired with this processor as source and null old and new values, so listeners only learn
		// that the changed flag moved.
		triggerEvent(new AttributeChangedEvent(this,
				CommonDocument.ATTR_CHANGED, null, null));
	}
}
