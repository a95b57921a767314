/*
 * Detail viewer that shows the aspects attached to the current document as a column of toggle
 * buttons beside a content area. Clicking a button saves the current renderer's state;
 * selectAspect then records the choice, and updateAspect gets the aspect's implementation, picks a
 * renderer factory through the outlet and builds the renderer in the content area. The selection
 * and each aspect's renderer state live in an AspectViewerState attached to the subject, so they
 * survive the rebuild that follows a change to the document's Aspect attribute. A reference count
 * taken in basicStart stops the viewer when release brings it to zero.
 */
package com.rentatix.application.aspect;

import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AspectViewer extends DetailViewer implements IReferenceCounter {

	/**
	 * Holds one toggle button per aspect; createButtons rebuilds its children.
	 */
	private Composite buttons;

	private Label resultLabel;

	public static final String EMBEDDED_OBJECT = "embobj";

	public static final String ICON_NAME = "icons/aspect";

	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	private Aspect selectedAspect;

	private IComponent selectedComponent;

	private AspectRenderer selectedRenderer;

	/**
	 * Parent for renderer widgets; set in createComponent and needed before updateAspect runs.
	 */
	protected IComponent selectionComponent;

	/**
	 * Guards ref; stop() is called after the lock is released.
	 */
	private final Object lock = new Object();
	private int ref = 0;

	public AspectViewer(IFactory factory) {
		super(factory);
	}

	public Object acquire() {
		synchronized (lock) {
			ref++;
		}
		// Returns null; each call needs a matching release before the count can reach zero.
		return null;
	}

	protected void basicStart() throws Exception {
		super.basicStart();
		// Takes the first reference, so the first release stops the viewer unless someone else has
		// acquired it.
		acquire();
	}

	protected void createButtons() {
		Control[] control = buttons.getChildren();
		// Old buttons are disposed first, so repeated calls do not pile up duplicates.
		for (int i = 0; i < control.length; i++) {
			control[i].dispose();
		}
		for (Iterator it = getAspects().iterator(); it.hasNext();) {
			final Aspect aspect = (Aspect) it.next();
			Button button = new Button(buttons, SWT.TOGGLE);
			// The aspect is stored as button data; updateButtons compares it by identity with the
			// selected aspect.
			button.setData(aspect);
			button.setImage(SWTTools.getImage(aspect.getIconName(),this.getClass(),
					this.getClass().getClassLoader(),
					EnumIconSize.MEDIUM,
					buttons.getDisplay(), true));
			button.setToolTipText(aspect.getLabel());

			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// flush renderer state
					storeState();
					// selectAspect disposes the current renderer, so its state must be captured
					// first.
					selectAspect(aspect);
				}
			});
		}
		// collapse the button bar if it has no children
		GridData gd = (GridData) buttons.getLayoutData();
		if (buttons.getChildren().length == 0) {
			gd.heightHint = 0;
			gd.widthHint = 0;
		} else {
			// -1 is SWT.DEFAULT, which restores the computed size once there are buttons again.
			gd.heightHint = -1;
			gd.widthHint = -1;
		}
		buttons.layout();
		// The parent is laid out too, so the content column takes up the width the button bar
		// frees or needs.
		buttons.getParent().layout();
	}

	public void createComponent(IComponent parent) {
		Composite parentImpl = (Composite) parent.getImpl();
		Composite composite = new Composite(parentImpl, SWT.NONE);
		// Two columns: buttons on the left aligned to the top, and the selection area filling the
		// rest with the title label above the renderer.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		buttons = new Composite(composite, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		SWTTools.configureLayout(rowLayout, true);
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		buttons.setLayout(rowLayout);
		buttons.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));

		Composite selectionComposite = new Composite(composite, SWT.NONE);
		GridLayout sclayout = new GridLayout();
		SWTTools.configureLayout(sclayout, true);
		selectionComposite.setLayout(sclayout);
		selectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		resultLabel = new Label(selectionComposite, SWT.NONE);
		resultLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		setComponent(new SWTComponent(composite));
		selectionComponent = new SWTComponent(selectionComposite);
		// Fills buttons and content right away, now that the widgets exist.
		safeUpdateView();
	}

	protected List getAspects() {
		// Without a document or an Aspect attribute, an empty immutable list is returned, which
		// selectAspect treats as having no aspects.
		if (getDocument() == null) {
			return Collections.EMPTY_LIST;
		}
		List list = (List) getDocument().getAttribute(Aspect.class);
		if (list == null) {
			return Collections.EMPTY_LIST;
		}
		return list;
	}

	protected AspectViewerState getAspectViewerState() {
		if (getSubject() == null) {
			return null;
		}
		AspectViewerState viewerState = (AspectViewerState) getSubject()
				.getAttribute(AspectViewerState.class);
		// A fresh state is created and attached on first use, so null comes back only when there
		// is no subject.
		if (viewerState == null) {
			viewerState = new AspectViewerState();
			getSubject().setAttribute(AspectViewerState.class, viewerState);
		}
		return viewerState;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	public String getLabelPrefix() {
		return Msg.getString("AspectViewer.Label");
	}

	public ILayoutInfo getLayoutInfo() {
	return new TileLayoutInfo("W");
	}

	public int getReferenceCount() {
		synchronized (lock) {
			return ref;
		}
	}

	protected AspectViewerFactory myFactory() {
		return (AspectViewerFactory) getFactory();
	}

	protected void onDocumentChanged(AttributeChangedEvent event) {
		// Only a change to the Aspect list rebuilds buttons and content; every event is still
		// passed to the superclass.
		if (event.getAttribute() == Aspect.class) {
			safeUpdateView();
		}
		super.onDocumentChanged(event);
	}

	@Deprecated
	public void release() {
		release(null);
	}

	public void release(Object reference){
		int count;
		synchronized (lock) {
			// Example: two acquires give ref 2; the first release leaves 1, the second reaches 0
			// and stops the viewer.
			count = --ref;
		}
		if (count==0){
			stop();
		}
	}

	protected void restoreState() {
	AspectViewerState viewerState = getAspectViewerState();
	// Null falls through to selectAspect, which picks the first aspect if there is one.
	selectAspect(viewerState == null ? null : viewerState
			.getSelectedAspect());
	}

	/**
	 * @param aspect
	 */
	protected void selectAspect(Aspect aspect) {
		// Reselecting the same aspect keeps its renderer and only resets the toggles, since
		// clicking a checked toggle unchecks it.
		if (selectedAspect != null && selectedAspect == aspect) {
			updateButtons();
			return;
		}
		List aspects = getAspects();
		// An aspect missing from the document's list, or null, is replaced by the first aspect,
		// and by null when the list is empty. Example: list [a, b] with stored c selects a.
		if (!aspects.contains(aspect)) {
			if (aspects.size() > 0) {
				aspect = (Aspect) aspects.get(0);
			} else {
				aspect = null;
			}
		}
		this.selectedAspect = aspect;
		updateButtons();
		updateAspect();
	}

	protected Object storeState() {
		// Without a subject nothing is saved and null is returned.
		if (getSubject() == null) {
			return null;
		}
		getAspectViewerState().setSelectedAspect(selectedAspect);
		if (selectedRenderer != null) {
			Object state = selectedRenderer.storeState();
			// Renderer state is keyed by aspect, so each aspect gets its own state back when shown
			// again.
			getAspectViewerState().setAspectRendererState(selectedAspect,
					state);
		}
		return getAspectViewerState();
	}

	protected void updateAspect() {
		// The previous renderer's widget is disposed before any early return, so the area is
		// cleared on every path.
		if (selectedComponent != null) {
			selectedComponent.dispose();
		}
		selectedComponent = null;
		selectedRenderer = null;
		// A subject that is not an IViewer, including null, gets an empty title and no renderer.
		if (!(getSubject() instanceof IViewer)) {
			resultLabel.setText("");
			return;
		}
		if (selectedAspect == null) {
			resultLabel.setText(Msg.getString("AspectViewer.NoAspects"));
			return;
		}
		Object content;
		try {
			content = selectedAspect.getImpl();
		} catch (AspectImplException e) {
			// A creation failure is shown as its localized message, which is rendered as String
			// content.
			content = e.getLocalizedMessage();
		}
		String label = selectedAspect.getLabel();
		// The title is the aspect label followed by the viewer's short name in brackets, for
		// example "Summary [doc1]".
		resultLabel.setText(label + " [" + ((IViewer) getSubject()).getShortName()+"]");
		AspectRendererFactory rendererFactory = AspectRendererOutlet.get()
				.lookupRendererFactory(content);
		selectedRenderer = rendererFactory
				.createAspectRenderer(Args.createNamed(AspectRenderer.ARG_CONTENT, content));
		// The content is already set by createAspectRenderer; the widget is now built inside the
		// selection area.
		selectedRenderer.createComponent(selectionComponent);
		selectedComponent = selectedRenderer.getComponent();
		((Control) selectedComponent.getImpl())
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		((Composite) selectionComponent.getImpl()).layout();

		// State saved earlier for this aspect is restored last, after the widget exists.
		AspectViewerState viewerState = getAspectViewerState();
		if (viewerState != null) {
			Object state = viewerState.getAspectRendererState(selectedAspect);
			selectedRenderer.restoreState(state);
		}

	}

	protected void updateButtons() {
		Control[] control = buttons.getChildren();
		for (int i = 0; i < control.length; i++) {
			// Matching is by identity; buttons that do not match are unchecked, including all of
			// them when nothing is selected.
			if (control[i].getData() == selectedAspect) {
				((Button) control[i]).setSelection(true);
			} else {
				((Button) control[i]).setSelection(false);
			}
		}
	}

	protected void updateView() {
		// Does nothing before createComponent has run or after the widget is disposed.
		if (getComponent() == null) {
			return;
		}
		Composite composite = (Composite) getComponent().getImpl();
		if (composite.isDisposed()) {
			return;
		}
		// Redraw is paused during the rebuild and turned back on in finally, even if the rebuild
		// throws.
		composite.setRedraw(false);
		try {
			createButtons();
			restoreState();
		} finally {
			composite.setRedraw(true);
		}
	}

}
