/*
 * Lets the user draw or place the rectangle of a new, visible signature field on a PDF viewer.
 * When the page becomes visible, ensureViewerActive finds a viewer or creates a private one;
 * createNewPosition then opens a MiniWizardWindow and puts a shape edget on the viewer's canvas.
 * That edget is either a free rectangle or a movable rectangle of fixed size. A finished shape is
 * stored as the field reference in the args ("field", "fieldWidth", "fieldHeight"), and the wizard
 * moves on or finishes by itself. A pending shape is cancelled when the page is hidden or
 * disposed, and a private viewer is stopped on finish or cancel.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.device.common.signing.MiniWizardWindow;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.page.MultiPageSelector;
import de.obvara.pdf.app.page.StaticSinglePageSelector;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.edget.shape.RectDefinitionEdget;
import de.obvara.swt.edget.shape.RectPositionEdget;
import de.obvara.swt.edget.shape.ShapeControlAdapter;
import de.obvara.swt.edget.shape.ShapeEdget;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.viewer.common.ViewerTools;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Allows the user to select the position for the signature's appearance.
 */
public class PositionCreatePage extends AbstractSecurityWizardPage<PDFDocumentSignerWizard> {

	/**
	 * Contains a range context for all pages, having a current selected Page.
	 */
	private static class StaticPageRangeContext implements IRangeContext {
		// Currently selected page index.
		private int current;
		// Max (highest possible) page index.
		private int max;
		// Min (first) page index.
		private int min;

		/**
		 * The values are fixed when the object is built and do not follow later page changes in
		 * any viewer.
		 */
		public StaticPageRangeContext(int min, int max, int current) {
			this.min = min;
			this.max = max;
			this.current = current;
		}

		@Override
		public int getCurrent() {
			return current;
		}

		@Override
		public int getMax() {
			return max;
		}

		@Override
		public int getMin() {
			return min;
		}
	}

	public static final String ID = PositionCreatePage.class.getName();

	private static final ILogger Log = PACKAGE.Log;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Alternative source of the field reference for {@link #isHidden()}. If it
	 * is not set or supplies <code>null</code>, {@link #getFieldReference()}
	 * is used instead.
	 */
	private Supplier<IFieldReference> fieldRefForHiddenCheck;

	/**
	 * Label showing information tips.
	 */
	private Label messageLabel;

	/**
	 * Viewer opened by this page if no viewer was available; it is released on
	 * finish or cancel.
	 */
	private IViewer<?, ?, ?> privateViewer;

	/**
	 * Stays null until createNewPosition has run, and is replaced each time the page is shown.
	 */
	private ShapeEdget shapeControl = null;

	/**
	 * Create the wizard page.
	 */
	public PositionCreatePage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("PositionCreatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("PositionCreatePage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	/**
	 * Create contents of the wizard page.
	 */
	@Override
	public Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(body, 1, false);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// add information tips
		messageLabel = GridLayoutTools.createWrappingLabel(body, SWT.NONE);
		return body;
	}

	/**
	 * Opens a MiniWizardWindow to let the user select a position for the
	 * signature's appearance and handles the selection.
	 */
	private void createNewPosition() {
		messageLabel.setText(Msg.getString("PositionCreatePage.messageLabel.textSelectionActive")); //$NON-NLS-1$
		Object subject = ApplicationTools.getApplicationWindow().getSubject();
		// Works only when the application window's subject is a DocumentViewPartProcessor;
		// otherwise just the message text changes and no selection starts.
		if (subject instanceof DocumentViewPartProcessor viewer) {
			// build an intermediate
			MiniWizardWindow.CommonWizardIntermediateAdapter intermediate = new MiniWizardWindow.CommonWizardIntermediateAdapter(
					this) {
				@Override
				public void backPressed(MiniWizardWindow window) {
					// Moves the main wizard back first, then lets the adapter handle the mini
					// window.
					getContainer().doBackPressed();
					super.backPressed(window);
				}

				@Override
				public void closed(MiniWizardWindow window) {
					// If the mini window is closed while a selection is still running, the edget
					// is cancelled; after a finished or cancelled shape it is already disposed.
					if (!getShapeControl().isDisposed()) {
						getShapeControl().cancel();
					}
					super.closed(window);
				}

				@Override
				public String getDescription() {
					if (PositionCreatePage.this.getWizard().isPositionFixedSize()) {
						return Msg.getString("PositionCreatePage.InfoTextFixedSize");
					} else {
						return Msg.getString("PositionCreatePage.InfoText");
					}
				}

				@Override
				public String getTitle() {
					return Msg.getString("PositionCreatePage.InfoTitle");
				}

				@Override
				public boolean isBackButtonEnabled() {
					// Next and Finish stay disabled because the page advances itself from
					// shapeChanged once a shape is complete.
					return getPage().getPreviousPage() != null;
				}

				@Override
				public boolean isFinishButtonEnabled() {
					return false;
				}

				@Override
				public boolean isNextButtonEnabled() {
					return false;
				}
			};
			final MiniWizardWindow miniWizard = new MiniWizardWindow(intermediate);
			miniWizard.open();
			// Both kinds of edget draw on the canvas of the viewer's GEditControl implementation.
			GEditControl gedit = (GEditControl) viewer.getComponent().getImpl();
			Point2D fixedSizePoint = getFixedSizePoint();
			if (fixedSizePoint == null) {
				shapeControl = new RectDefinitionEdget(gedit.getCanvas(), 2);
			} else {
				double width = fixedSizePoint.getX();
				double height = fixedSizePoint.getY();
				// initially place it anywhere, later let the user move it
				Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);
				RectPositionEdget positionEdget = new RectPositionEdget(gedit.getCanvas(), 2);
				positionEdget.setShape(AnnotationTools.rotate(rect, (IViewer<?, ?, ?>) viewer));
				shapeControl = positionEdget;
			}
			shapeControl.setShapeControlListener(new ShapeControlAdapter() {
				@Override
				public void canceled(ShapeEdget control) {
					// Cancelling only disposes the edget and closes the mini window; no field
					// reference is stored.
					close(control);
				}

				private void close(ShapeEdget control) {
					control.dispose();
					miniWizard.close();
				}

				@Override
				public void shapeChanged(ShapeEdget control, Shape shape) {
					messageLabel.setText(Msg.getString("PositionCreatePage.messageLabel.textSelectionComplete")); //$NON-NLS-1$
					close(control);
					// For a paged viewer, both values become the current page index, for example 2
					// on the third page; any other viewer uses page 0.
					int pageNo = 0;
					int index = 0;
					if (viewer instanceof IPagedViewer) {
						index = ((IPagedViewer) viewer).getCurrentPage().getIndex();
						pageNo = index;
					}
					final Rectangle2D scaledShape = shape.getBounds2D();
					IFieldReference fieldRef = getFieldReference();
					// An existing NewFieldReference is updated in place with the rectangle; any
					// other reference is replaced by a new field named "Sig" on the current page.
					if (fieldRef instanceof NewFieldReference) {
						NewFieldReference newFieldRef = ((NewFieldReference) fieldRef);
						newFieldRef.setRectScaled(scaledShape);
						Object pageSelector = newFieldRef.getPageSelector();
						if (pageSelector == null) {
							// A reference without a page selector gets one fixed to the page the
							// shape was drawn on.
							newFieldRef.setPageSelector(new StaticSinglePageSelector(pageNo));
						} else if (privateViewer != null && pageSelector instanceof MultiPageSelector) {
							/*
							 * with a private viewer, the selector gets a fixed
							 * range context holding the page values.
							 */
							MultiPageSelector mps = (MultiPageSelector) pageSelector;
							IRangeContext rangeContext = mps.getRangeContext();
							IRangeContext effectiveRangeContext;
							// Without a range context, the private viewer's pages are used; max is
							// the highest page index, e.g. 0..4 for five pages.
							if (rangeContext == null) {
								// use the pages of the private viewer.
								IPagedViewer pv = (IPagedViewer) privateViewer;
								effectiveRangeContext = new StaticPageRangeContext(0, pv.getPageCount() - 1,
										pv.getCurrentPage().getIndex());
							} else {
								// provide a copy of the current values.
								effectiveRangeContext = new StaticPageRangeContext(rangeContext.getMin(),
										rangeContext.getMax(), rangeContext.getCurrent());
							}
							// The selector keeps a StaticPageRangeContext whose values stay as
							// captured here.
							mps.setRangeContext(effectiveRangeContext);

						}

					} else {
						// we created a blank field
						fieldRef = new NewFieldReference(getPDDocument(), "Sig", scaledShape, index);
					}
					// Writes the reference and its size into the args before the wizard advances,
					// so the next page or finish sees the new position.
					setFieldReference(fieldRef);
					// Finishes the wizard if this is the last page, and advances otherwise.
					if (getNextPage() == null) {
						myContainer().doFinishPressed();
					} else {
						myContainer().doNextPressed();
					}
				}
			});
		}
	}

	/**
	 * Cancels a pending shape selection before disposing the page.
	 */
	@Override
	public void dispose() {
		if (shapeControl != null) {
			shapeControl.cancel();
		}
		super.dispose();
	}

	/**
	 * Creates a viewer only when lookupViewer finds none. It is built by the
	 * "DocumentViewerFactory" functor from the document argument and kept in privateViewer. A
	 * failure is only logged and privateViewer is left unchanged.
	 */
	protected void ensureViewerActive() {
		IViewer<?, ?, ?> viewer = lookupViewer();
		if (viewer == null) {
			boolean ownsWindow = false;
			if (ApplicationTools.getApplicationWindow() == null) {
				ownsWindow = true;
			}
			Args viewerSpin = Args.createNamed("document", getDocument());
			try {
				privateViewer = (IViewer<?, ?, ?>) FunctorTools.perform("DocumentViewerFactory", viewerSpin);
				// When there was no application window before, stopping the private viewer also
				// stops the window it brought along.
				if (ownsWindow && privateViewer instanceof IViewPart) {
					final IApplicationWindow privateWindow = ((IViewPart) privateViewer).getApplicationWindow();
					privateViewer.addNotificationListener(StoppedEvent.ID, new INotificationListener<StoppedEvent>() {
						@Override
						public void handleEvent(StoppedEvent event) {
							privateWindow.stop();
						}
					});
				}
			} catch (FunctorException e) {
				Log.warn(e.getMessage(), e);
			}
		}
	}

	protected IDocument<?> getDocument() {
		// Returns null when no "document" argument is set.
		return (IDocument<?>) getArgs().get("document", null);
	}

	protected IFieldReference getFieldReference() {
		return getWizard().getFieldReference();
	}

	/**
	 * Return the fixed size the signature's appearance HAS to have or
	 * <code>null</code> if the size is not fixed.
	 */
	protected Point2D getFixedSizePoint() {
		// The "fixedSize" argument wins and uses the current field reference's size, so that
		// reference must exist and have a size. The wizard's fixed rectangle in points comes next;
		// otherwise the size is free.
		if (ArgTools.getBoolean(getArgs(), "fixedSize", false)) {
			return new Point2D.Double(getFieldReference().getSize().getX(), getFieldReference().getSize().getY());
		}
		if (getWizard().isPositionFixedSize()) {
			return new Point2D.Double(getWizard().getFixedSizeRect().getWidthAsPoint(),
					getWizard().getFixedSizeRect().getHeightAsPoint());
		}
		return null;
	}

	protected PDDocument getPDDocument() {
		IDocument<?> doc = getDocument();
		if (doc == null) {
			return null;
		}
		return (PDDocument) doc.getImpl();
	}

	protected ShapeEdget getShapeControl() {
		return shapeControl;
	}

	@Override
	public boolean isHidden() {
		// the page is only shown for a new, visible field
		IFieldReference fieldRefLocal = null;
		if (fieldRefForHiddenCheck != null) {
			fieldRefLocal = fieldRefForHiddenCheck.get();
		}
		if (fieldRefLocal == null) {
			fieldRefLocal = getFieldReference();
		}
		// Only a new, visible field lets the superclass decide; every other case, including no
		// reference at all, hides the page.
		if (fieldRefLocal != null && fieldRefLocal.isNew() && fieldRefLocal.isVisible()) {
			return super.isHidden();
		}
		return true;
	}

	/**
	 * Prefers the PDF viewer that is the current application subject and returns it at once.
	 * Otherwise it activates and returns the last PDF viewer found, for example B from [A, B]; it
	 * returns null when there is none.
	 */
	protected IViewer<?, ?, ?> lookupViewer() {
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		IViewer<?, ?, ?>[] viewers = ViewerTools.getViewers(getDocument());
		IViewer<?, ?, ?> fallback = null;
		for (int i = 0; i < viewers.length; i++) {
			if (viewers[i] instanceof AbstractPDFViewer) {
				if (viewers[i] == subject) {
					return viewers[i];
				} else {
					fallback = viewers[i];
				}
			}
		}
		if (fallback instanceof IActivateDeactivate) {
			((IActivateDeactivate) fallback).activate();
		}
		return fallback;
	}

	public ExtendedWizardDialog myContainer() {
		return (ExtendedWizardDialog) getContainer();
	}

	@Override
	protected void pageInvisible() {
		// Leaving the page stops any selection still in progress, so no edget stays active on the
		// viewer.
		if (shapeControl != null) {
			shapeControl.cancel();
		}
		super.pageInvisible();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Runs before createNewPosition so that a viewer exists or is activated before the
		// selection starts.
		ensureViewerActive();
		createNewPosition();
	}

	/**
	 * Releases a private viewer before cancelling.
	 */
	@Override
	protected boolean performCancel() {
		releaseViewer();
		return super.performCancel();
	}

	/**
	 * Releases a private viewer before finishing.
	 */
	@Override
	protected boolean performFinish() {
		releaseViewer();
		return super.performFinish();
	}

	/**
	 * Stops only a viewer this page created; a second call does nothing because the field is
	 * cleared.
	 */
	protected void releaseViewer() {
		if (privateViewer == null) {
			return;
		}
		privateViewer.stop();
		privateViewer = null;
	}

	protected void setFieldReference(IFieldReference fieldRef) {
		getArgs().put("field", fieldRef);
		// fieldRef must not be null; width and height are stored only when the reference reports a
		// size.
		Point2D size = fieldRef.getSize();
		if (size != null) {
			getArgs().put("fieldWidth", size.getX());
			getArgs().put("fieldHeight", size.getY());
		}
	}

	/**
	 * Sets the supplier to access fieldRef in {@link #isHidden()}.
	 * 
	 * @param currentFieldLabel
	 */
	void setFieldRefForHiddenCheck(Supplier<IFieldReference> currentFieldLabel) {
		// Only isHidden reads this supplier; a null supplier, or one that supplies null, falls
		// back to getFieldReference.
		this.fieldRefForHiddenCheck = currentFieldLabel;
	}

}
