/*
 * Shows an image picked by the user on a canvas and stores where it was loaded from as the
 * viewer's value. The load button asks AnnotationTools for a locator, sets it as the value and
 * loads it into the shared imageForm field; the delete button clears both. Every view update
 * reloads imageForm from the current value, enables the delete button only while a value is set
 * and redraws the canvas. The paint listener then renders imageForm, scaled down to fit and
 * centred, with a y-flipped transform.
 */
package com.rentatix.application.pdf.ui;

import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.swt.environment.CwtSwtGraphicsContext;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.platform.cwt.rendering.CSPlatformRenderer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Viewer zur Auswahl von Bild-Dateien. Stellt fest, ob eine Bild-Datei ausgewählt
 * wurde oder nicht.
 *
 */
@SuppressWarnings("serial")
public class PDFormImageSelector extends Viewer<ILocator> {

	@SuppressWarnings("all")
	private static IMessageBundle Msg = PACKAGE.Messages;

	private Button deleteButton;

	private Canvas imageCanvas;

	private Button loadButton;

	/**
	 * Form drawn by paintImage, where null means nothing is drawn; it is written only by
	 * loadImage, so it always matches the last locator passed there.
	 */
	private PDForm imageForm;

	public PDFormImageSelector(Composite parent, int style) {
		super(parent, style);
	}

	protected PDFormImageSelector(Composite parent, int style,
			Object... initParameter) {
		super(parent, style, initParameter);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();

		// Loads the form from the current value on every view update, so a value set from outside
		// the viewer also appears; a null value clears the form.
		loadImage(basicGetValue());

		boolean selected = isImageSelected();
		// Deleting only makes sense while a locator is stored, so the button follows
		// isImageSelected.
		deleteButton.setEnabled(selected);

		// The redraw fires the paint listener below, which renders the form just loaded.
		imageCanvas.redraw();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite control = new Composite(parent, SWT.NONE);

		// Column one holds the canvas and column two holds the button panel.
		control.setLayout(new GridLayout(2, false));

		((GridLayout) control.getLayout()).marginHeight = 0;
		((GridLayout) control.getLayout()).marginWidth = 0;

		// ========================
		// Bild-Anzeige
		// ========================

		imageCanvas = new Canvas(control, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The 150 by 150 hints give the canvas its preferred size; because of the grab flags it
		// still grows with the composite.
		data.widthHint = 150;
		data.heightHint = 150;
		imageCanvas.setLayoutData(data);
		imageCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintImage(e);
			}
		});

		// ========================
		// Button-Leiste
		// ========================

		Composite panel = new Composite(control, SWT.NONE);
		// The panel keeps its preferred size at the top right, while the canvas takes the
		// remaining space.
		panel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		panel.setLayout(new GridLayout(1, false));

		((GridLayout) panel.getLayout()).marginHeight = 0;
		((GridLayout) panel.getLayout()).marginWidth = 0;
		((GridLayout) panel.getLayout()).horizontalSpacing = 0;
		((GridLayout) panel.getLayout()).verticalSpacing = 0;

		loadButton = new Button(panel, SWT.PUSH);
		Image loadImage = SWTTools.getImage("icons/element_add", this.getClass(), null, //$NON-NLS-1$
				EnumIconSize.SMALL, parent.getDisplay(), true);
		loadButton.setImage(loadImage);
		loadButton.setToolTipText(Msg.getString("PDFormImageSelector.LabelLoad")); //$NON-NLS-1$
		GridData loadButtonData = new GridData(SWT.FILL, SWT.NONE, true, false);
		loadButton.setLayoutData(loadButtonData);
		loadButton.addSelectionListener(new SelectionAdapter() {
			/** {@inheritDoc} */
			@Override
			public void widgetSelected(SelectionEvent e) {
				onLoadImage();
			}
		});

		deleteButton = new Button(panel, SWT.PUSH);
		Image deleteImage = SWTTools.getImage("icons/element_delete", this.getClass(), null, //$NON-NLS-1$
				EnumIconSize.SMALL, parent.getDisplay(), true);
		deleteButton.setImage(deleteImage);
		deleteButton.setToolTipText(Msg.getString("PDFormImageSelector.LabelDelete")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			/** {@inheritDoc} */
			@Override
			public void widgetSelected(SelectionEvent e) {
				onDeleteImage();
			}
		});
		GridData deleteButtonData = new GridData(SWT.FILL, SWT.NONE, true, false);
		deleteButton.setLayoutData(deleteButtonData);

		return control;
	}

	/**
	 * Gibt den Locator zum Bild zurück.
	 */
	@Override
	public ILocator getValue() {
		// Copies the controls into the model before returning, so the result reflects the latest
		// state; it is null when no image is selected.
		updateModel();
		return super.getValue();
	}

	/**
	 * Stellt fest, ob ein Bild ausgewählt wurde oder nicht.
	 */
	public boolean isImageSelected() {
		return basicGetValue() != null;
	}

	/**
	 * Lädt das Bild über den Locator und stellt es zur Anzeige ins Canvas.
	 * Ist das Bild nicht lesbar, wird das Unbekannt-Symbol verwendet.
	 *
	 * @param imageLocator
	 */
	protected void loadImage(ILocator imageLocator) {
		if (imageLocator == null) {
			imageForm = null;
			return;
		}

		try {
			imageForm = AnnotationTools.loadIcon(imageLocator, 0);
		} catch (IOException ex) {
			// If the image cannot be read, the unknown icon is shown, but the unreadable locator
			// stays the value, so the delete button stays enabled.
			imageForm = AnnotationTools.loadUnknownIcon();
		}
	}

	/**
	 * Löscht das geladene Bild
	 *
	 */
	protected void onDeleteImage() {
		// The value is cleared before updateView so that the update disables the delete button and
		// the redraw paints nothing.
		basicSetValue(null);
		loadImage(null);
		updateView();
	}

	/**
	 * Lädt ein neues Bild
	 *
	 */
	protected void onLoadImage() {
		try {
			ILocator imageLocator = AnnotationTools.getImage();
			// A null locator means the user chose nothing, so the previous value and image are
			// kept.
			if (imageLocator == null) {
				return;
			}

			basicSetValue(imageLocator);

			loadImage(imageLocator);
			updateView();
		} catch (IOException ex) {
			// If getImage fails, the error is reported and the earlier value and image stay in
			// place.
			Reporter.get().reportError(Msg.getString("PDFormImageSelector.TitleError"), //$NON-NLS-1$
					Msg.getString("PDFormImageSelector.ErrorLoadImage"), ex, //$NON-NLS-1$
					0);
		}
	}

	/**
	 * Zeichnet das Bild auf den Canvas
	 *
	 * @param e
	 */
	protected void paintImage(PaintEvent e) {
		if (imageForm == null) {
			return;
		}

		int width = imageCanvas.getSize().x;
		int height = imageCanvas.getSize().y;

		Rectangle2D imageBounds = imageForm.getBoundingBox().toNormalizedRectangle();

		double maxScale = 1.0;
		// The image is fitted into the canvas but never enlarged; for example, a 150x150 canvas
		// and 300x150 bounds give min(1, min(0.5, 1)) = 0.5.
		double scale = Math.min(maxScale, Math.min(width / imageBounds.getWidth(), height / imageBounds.getHeight()));

		double scaledWidth = imageBounds.getWidth() * scale;
		double scaledHeight = imageBounds.getHeight() * scale;

		// Centring offsets; in the example above the image becomes 150x75, so translateX is 0 and
		// translateY is 37.5.
		double translateX = (width - scaledWidth) / 2;
		double translateY = (height - scaledHeight) / 2;

		IGraphicsContext gc = new CwtSwtGraphicsContext(e.gc, e.display);

		AffineTransform transform = new AffineTransform();
		// The first two translations move the origin to the bottom edge, raised by the vertical
		// margin. The negative y scale then flips the form's upward y axis onto the canvas's
		// downward one.
		transform.translate(0, height);
		transform.translate(translateX, -translateY);
		transform.scale(scale, -scale);
		gc.setTransform(transform);

		// The renderer runs the form's content stream against its resources through the wrapped
		// SWT context.
		CSPlatformRenderer renderer = new CSPlatformRenderer(new HashMap<String, Object>(), gc);
		try {
			renderer.process(imageForm.getContentStream(), imageForm.getResources());
		} catch (CSException ex) {
			// rendering errors leave the canvas as it is
		} finally {
			// The wrapper is released in finally, so it is also released after a rendering error.
			gc.dispose();
		}
	}
}
