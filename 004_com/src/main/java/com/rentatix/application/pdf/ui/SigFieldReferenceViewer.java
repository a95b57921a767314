/*
 * Lets the user pick where a signature goes in a PDF document: an existing unsigned, non-read-only
 * field, a new visible field or a new invisible field. Each choice is a radio button whose data is
 * its IFieldReference, and the viewer's value is whichever reference the selected button carries.
 * The two new-field references are created once in setDocument and are reused. For the visible
 * one, basicUpdateModel copies the rectangle and page-range controls into it and basicUpdateView
 * copies it back. initMemberVariables must supply the document before createControl runs, because
 * the buttons take refNewVisible and refNewInvisible as their data.
 */
package com.rentatix.application.pdf.ui;

import de.obvara.pdf.app.page.MultiPageSelector;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.common.PDSignatureTools;
import de.obvara.swt.viewer.common.RangeViewer;
import de.obvara.swt.viewer.common.RectangleViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.swt.GridLayoutTools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("serial")
public class SigFieldReferenceViewer extends Viewer<IFieldReference> {
	/**
	 * Die Dokument-Instanz deren Unterschriftsfelder hier verwaltet werden.
	 */
	private PDDocument document;
	/**
	 * Cached existing references built by getFreePositions; basicSetValue accepts an existing
	 * reference only if it equals one of these.
	 */
	private List<IFieldReference> freePositions;
	/**
	 * Shared instances that the new-field buttons carry as data; basicSetValue maps every incoming
	 * new reference onto one of them, so the identity test in basicUpdateView can find the
	 * matching button.
	 */
	private NewFieldReference refNewInvisible;
	private NewFieldReference refNewVisible;
	/**
	 * Alle RadioButtons als Liste.
	 */
	private List<Button> radioButtons;
	private Button invisibleFieldButton;
	private Button visibleFieldButton;
	/**
	 * The button last seen selected by onButtonSelection; deselection events leave it unchanged.
	 */
	private Button selectedButton = null;
	/**
	 * Created only when there is no range context, so code that reads it must allow for null.
	 */
	private RectangleViewer cRect;
	private RangeViewer cRange;
	private IRangeContext rangeContext;

	protected SigFieldReferenceViewer(Composite parent, final int style, final Object... args) {
		super(parent, style, args);
	}

	/**
	 * Constructs a field display depending on the given {@link PDDocument}.
	 *
	 * @param parent
	 *            Parent {@link Composite}
	 * @param style
	 *            {@link SWT} style
	 * @param document
	 *            {@link PDDocument}
	 * @param rangeContext
	 *            Range context
	 */
	public SigFieldReferenceViewer(Composite parent, int style, PDDocument document, IRangeContext rangeContext) {
		super(parent, style, document, rangeContext);
	}

	@Override
	protected void basicSetValue(IFieldReference value) {
		IFieldReference validValue = null;

		// Uses equality, not identity, so an equal reference from outside the viewer is accepted
		// as it is; the loop keeps going after a match, which does not change the result.
		for (IFieldReference freePosition : freePositions) {
			if (freePosition.equals(value)) {
				validValue = value;
			}
		}

		// A new reference that is not in the list is replaced by the viewer's own instance. For a
		// visible one, its unit, page selector, rectangle and alignments are copied into
		// refNewVisible, so that instance keeps the incoming settings.
		if (validValue == null && (value != null) && value.isNew()) {
			if (value.isVisible()) {
				validValue = refNewVisible;
				refNewVisible.setDistanceUnit(((NewFieldReference) value).getDistanceUnit());
				refNewVisible.setPageSelector(((NewFieldReference) value).getPageSelector());
				refNewVisible.setRectScaled(((NewFieldReference) value).getRectScaled());
				refNewVisible.setHAlign(((NewFieldReference) value).getHAlign());
				refNewVisible.setVAlign(((NewFieldReference) value).getVAlign());
			} else {
				validValue = refNewInvisible;
			}
		}

		// Anything else, such as null or an existing field that is signed, read-only or unknown,
		// is stored as null.
		super.basicSetValue(validValue);
	}

	/**
	 * Überträgt die einzelnen Viewer-Control in diese Instanz zurück.
	 */
	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();

		if (refNewVisible != null) {
			if (cRect != null) {
				// Set distance unit
				EnumDistanceUnit distanceUnit = cRect.getDistanceUnit();
				refNewVisible.setDistanceUnit(distanceUnit);
				// Rectangle and scaling
				Rectangle rect = cRect.getValue();
				Point2D.Double position = new Point2D.Double(rect.x, rect.y);
				refNewVisible.setPositionScaled(position);
				Point2D.Double size = new Point2D.Double(rect.width, rect.height);
				refNewVisible.setSizeScaled(size);
				// Alignement
				refNewVisible.setHAlign(cRect.getHAlign() == EnumHAlign.RIGHT ? EnumAlignment.END
						: cRect.getHAlign() == EnumHAlign.CENTER ? EnumAlignment.CENTER : EnumAlignment.START);
				// Vertically TOP maps to END, because PDF y grows upward, and BOTTOM falls through
				// to START.
				refNewVisible.setVAlign(cRect.getVAlign() == EnumVAlign.TOP ? EnumAlignment.END
						: cRect.getVAlign() == EnumVAlign.CENTER ? EnumAlignment.CENTER : EnumAlignment.START);
			}

			if (cRange != null) {
				String range = cRange.getValue();
				// The page text is parsed against the current range context, which is null when
				// the rectangle controls are shown.
				MultiPageSelector pageSelector = new MultiPageSelector(range, getRangeContext());
				refNewVisible.setPageSelector(pageSelector);
			}
		}
	}

	/**
	 * Überträgt den Inhalt der zu dieser Instanz gehörenden IFieldReference-Instanz
	 * dahingehend in die { Ansicht } zurück, dass dort bedienbar dargestellt
	 * werden kann.
	 */
	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();

		// Select correct button; without a match the last button is used
		IFieldReference value = getValue();
		Button selected = null;
		for (Iterator iterator = radioButtons.iterator(); iterator.hasNext();) {
			selected = (Button) iterator.next();
			// Identity test against each button's data. If nothing matches, selected ends up as
			// the last button added, the new invisible one, which fits the null stored for invalid
			// values.
			if (value == selected.getData()) {
				break;
			}
		}
		if (selected != null) {
			// selectButton also calls onButtonSelection, which sets the value again and enables or
			// disables the rectangle and range controls.
			selectButton(selected);
			// and select it...
			selected.setFocus();
		}

		if (refNewVisible != null) {
			if (cRect != null) {
				Rectangle2D rect = refNewVisible.getRectScaled();
				// Casting truncates each coordinate, so 100.7 is shown as 100.
				Rectangle value2 = new Rectangle(((int) rect.getX()), ((int) rect.getY()), ((int) rect.getWidth()),
						((int) rect.getHeight()));
				cRect.setValue(value2);
				cRect.setDistanceUnit(refNewVisible.getDistanceUnit());
				// This is the inverse of the mapping in basicUpdateModel: END maps to RIGHT or
				// TOP, CENTER stays CENTER, and START maps to LEFT or BOTTOM, so a save followed
				// by a reload keeps the alignment.
				cRect.setHAlign(refNewVisible.getHAlign() == EnumAlignment.END ? EnumHAlign.RIGHT
						: refNewVisible.getHAlign() == EnumAlignment.CENTER ? EnumHAlign.CENTER : EnumHAlign.LEFT);
				cRect.setVAlign(refNewVisible.getVAlign() == EnumAlignment.END ? EnumVAlign.TOP
						: refNewVisible.getVAlign() == EnumAlignment.CENTER ? EnumVAlign.CENTER : EnumVAlign.BOTTOM);
			}

			if (cRange != null) {
				// a missing page selector is shown as "current"
				if (refNewVisible.getPageSelector() == null) {
					cRange.setValue("current");
				} else {
					cRange.setValue(refNewVisible.getPageSelector().asString());
				}
			}
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite parent2 = new Composite(parent, SWT.NONE);

		// Column one holds section labels or blank fillers and column two holds buttons and
		// editors; every row must fill both cells or later widgets shift.
		parent2.setLayout(new GridLayout(2, false));
		GridLayoutTools.configureLayout(((GridLayout) parent2.getLayout()), false);
		((GridLayout) parent2.getLayout()).horizontalSpacing = 20;

		/* List of radio button */
		this.radioButtons = new ArrayList<Button>();

		/* Existing unsigned fields */
		createExistingFieldsControl(parent2);
		/* New field to be created */
		createNewFieldControl(parent2);
		return parent2;
	}

	/**
	 * Sorgt für die Anzeige des Existing Fields Abschnittes im
	 * Viewer.
	 *
	 * @param sigFieldSelectionPane
	 */
	protected void createExistingFieldsControl(final Composite sigFieldSelectionPane) {
		Label existingFieldsLabel = new Label(sigFieldSelectionPane, SWT.NONE);
		existingFieldsLabel.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.ExistingFieldsLabel")); //$NON-NLS-1$
		existingFieldsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		// With no free fields, the column next to the section label gets a notice instead of
		// buttons.
		if (getFreePositions().isEmpty()) {
			Label noUnsignedFieldsLabel = new Label(sigFieldSelectionPane, SWT.NONE);
			noUnsignedFieldsLabel.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.NoFreeFieldsLabel")); //$NON-NLS-1$
			noUnsignedFieldsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		} else {
			Button lastBtn = null;
			for (IFieldReference sigField : getFreePositions()) {
				// Only the first button shares a row with the section label; each later button
				// needs an empty label in column one.
				if (lastBtn != null) {
					/* grid needs 2 columns */
					Label dummy = new Label(sigFieldSelectionPane, SWT.NONE);
					dummy.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
				}
				Button sigFieldButton = new Button(sigFieldSelectionPane, SWT.RADIO);
				lastBtn = sigFieldButton;
				sigFieldButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
				String tip;
				// The button text is the reference's presentation tip when it has one, and its
				// toString otherwise.
				if (sigField instanceof IPresentationSupport) {
					tip = ((IPresentationSupport) sigField).getTip();
				} else {
					tip = String.valueOf(sigField);
				}
				sigFieldButton.setText(tip);
				sigFieldButton.setData(sigField);
				sigFieldButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
					onButtonSelection((Button) event.widget);
				}));
				this.radioButtons.add(sigFieldButton);
			}
		}
	}

	/**
	 * Sorgt für die Anzeige des Neue Felder Abschnittes im Dialog/Selektor
	 * unterhalb des Abschnittes zu bestehenden Unterschriftsfeldern. Unabhängig
	 * von durch den jeweiligen Viewer eingesetzten Layoutmanager wird nur
	 * {@link GridLayout} berücksichtigt. <br>
	 * Es gehören 2 Button dazu: Neue invisible Signatur, neue visible
	 * Signatur, wo in der letzteren weitere Daten anzugeben sind: Seite(n),
	 * Position und Größe.
	 *
	 *
	 * @see org.eclipse.swt.layout.GridLayout
	 * @param sigFieldSelectionPane Pane (Composite) for the signature selection
	 */
	protected void createNewFieldControl(final Composite sigFieldSelectionPane) {
		Label newFieldsLabel = new Label(sigFieldSelectionPane, SWT.NONE);
		newFieldsLabel.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.NewFieldsLabel")); //$NON-NLS-1$
		newFieldsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		this.visibleFieldButton = new Button(sigFieldSelectionPane, SWT.RADIO);
		this.visibleFieldButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		this.visibleFieldButton.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.NewVisibleFieldLabel")); //$NON-NLS-1$
		/* create a listener */
		this.visibleFieldButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			onButtonSelection((Button) event.widget);
		}));
		// Carries the shared refNewVisible, so selecting this button makes that instance the
		// value.
		this.visibleFieldButton.setData(this.refNewVisible);
		this.radioButtons.add(this.visibleFieldButton);

		// No range context passed, so distance selector
		if (getRangeContext() == null) {
			new Label(sigFieldSelectionPane, SWT.NONE);
			cRect = new RectangleViewer(sigFieldSelectionPane, SWT.NONE, true, true);
			GridData rectLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			rectLayoutData.horizontalIndent = 20;
			cRect.getControl().setLayoutData(rectLayoutData);

			new Label(sigFieldSelectionPane, SWT.NONE);
			// The range viewer gets the null context here; setRangeContext defaults the page
			// selector to "first" in this case.
			cRange = new RangeViewer(sigFieldSelectionPane, SWT.NONE, RangeViewer.OPTION_ALL
					| RangeViewer.OPTION_FIRST | RangeViewer.OPTION_LAST | RangeViewer.OPTION_RANGE);
			cRange.setRangeContext(getRangeContext());
			GridData rangeLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			rangeLayoutData.horizontalIndent = 20;
			cRange.getControl().setLayoutData(rangeLayoutData);
		} else {
			// With a range context, only a description and a page-range editor that offers CURRENT
			// are shown; cRect stays null, so the rectangle code in the update methods is skipped.
			new Label(sigFieldSelectionPane, SWT.NONE);
			Label descriptionLabel = new Label(sigFieldSelectionPane, SWT.NONE | SWT.WRAP);
			descriptionLabel
					.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.NewVisibleFieldDescription")); //$NON-NLS-1$
			GridData rangeLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
			rangeLayoutData.horizontalIndent = 20;
			descriptionLabel.setLayoutData(rangeLayoutData);

			new Label(sigFieldSelectionPane, SWT.NONE);
			cRange = new RangeViewer(sigFieldSelectionPane, SWT.NONE, RangeViewer.OPTION_ALL
					| RangeViewer.OPTION_FIRST | RangeViewer.OPTION_LAST | RangeViewer.OPTION_CURRENT
					| RangeViewer.OPTION_RANGE);
			cRange.setRangeContext(getRangeContext());
			GridData rangeLayoutData1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			rangeLayoutData1.horizontalIndent = 20;
			cRange.getControl().setLayoutData(rangeLayoutData1);
		}

		// Empty column-one filler so that the invisible button sits in column two.
		new Label(sigFieldSelectionPane, SWT.NONE);
		this.invisibleFieldButton = new Button(sigFieldSelectionPane, SWT.RADIO);
		this.invisibleFieldButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		this.invisibleFieldButton.setText(PACKAGE.Messages.getString("SigFieldReferenceViewer.NewInvisibleFieldLabel")); //$NON-NLS-1$
		/* create a listener */
		this.invisibleFieldButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			onButtonSelection((Button) event.widget);
		}));
		this.invisibleFieldButton.setData(this.refNewInvisible);
		this.radioButtons.add(this.invisibleFieldButton);
	}

	@Override
	protected IFieldReference defaultValue() {
		// Used as the value when nothing else is chosen, which makes the new invisible field the
		// initial choice.
		return this.refNewInvisible;
	}

	public PDDocument getDocument() {
		return this.document;
	}

	/**
	 *
	 * @return
	 * 			The list of free signature fields in this document, i.e. the existing
	 * 			positions to be written into.
	 */
	protected List<IFieldReference> getFreePositions() {
		// Built on the first call and cached. Unsigned fields come from PDSignatureTools, and
		// read-only ones are dropped, so each remaining field becomes one ExistingFieldReference.
		if (this.freePositions == null) {
			this.freePositions = new ArrayList<>();
			for (PDAFSignatureField actField : (List<PDAFSignatureField>) (List) PDSignatureTools
					.getUnsignedFields(getDocument())) {
				if (!actField.isReadOnly()) {
					// readOnly fields must not be displayed
					this.freePositions.add(new ExistingFieldReference(actField, null));
				}
			}
		}
		return this.freePositions;
	}

	public IRangeContext getRangeContext() {
		return this.rangeContext;
	}

	/**
	 * Method updates the model and returns
	 * 	@returns the REFERENCE
	 */
	@Override
	public IFieldReference getValue() {
		// Syncs the controls into refNewVisible first, so the result includes rectangle and range
		// edits made since the last update.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(final Object... initParameter) {
		super.initMemberVariables(initParameter);
		// The first parameter must be the document; the range context is optional and is read only
		// when a second parameter is present.
		if (initParameter.length < 1) {
			throw new IllegalArgumentException("document missing");
		}
		// Must run before setRangeContext, which sets the page selector on refNewVisible created
		// here.
		setDocument((PDDocument) initParameter[0]);
		if (initParameter.length > 1) {
			setRangeContext((IRangeContext) initParameter[1]);
		}
	}

	/**
	 * Called on each selection/deselection of a radio-button
	 *
	 * @param button
	 *            Instanz des gedrückten Buttons (auf den geklickt wurde)
	 */
	protected void onButtonSelection(final Button button) {
		// SWT radio buttons also send a selection event when they lose their selection; those
		// events are ignored so only the newly checked button sets the value.
		if (!button.getSelection()) {
			return;
		}
		this.selectedButton = button;
		// new rect selctions are only relevant for visible field
		if (this.cRect != null) {
			// The rectangle and range editors describe only the new visible field, so they are
			// enabled only while its button is selected.
			this.cRect.setEnabled(this.selectedButton == this.visibleFieldButton);
		}
		if (this.cRange != null) {
			this.cRange.setEnabled(this.selectedButton == this.visibleFieldButton);
		}
		IFieldReference newReference = (IFieldReference) button.getData();
		basicSetValue(newReference);
	}

	protected void selectButton(final Button buttonToSelect) {
		// SWT does not clear sibling radios or send selection events when setSelection is called
		// from code, so this loop clears them and onButtonSelection is called directly.
		for (Button button : radioButtons) {
			if (button != buttonToSelect) {
				if (button.getSelection()) {
					button.setSelection(false);
				}
			}
		}
		buttonToSelect.setSelection(true);

		onButtonSelection(buttonToSelect);
	}

	protected void setDocument(PDDocument document) {
		this.document = document;

		// Both new references start with the same "Sig" argument; the visible one is placed at
		// 100,100 with a 100 by 100 size, the defaults shown in the rectangle editor.
		this.refNewInvisible = new NewFieldReference(getDocument(), "Sig");
		this.refNewVisible = new NewFieldReference(getDocument(), "Sig");
		this.refNewVisible.setVisible(true);
		this.refNewVisible.setPositionScaled(new Point2D.Float(100, 100));
		this.refNewVisible.setSizeScaled(new Point2D.Float(100, 100));
	}

	protected void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
		// The editor may already exist when the context is changed after construction.
		if (cRange != null) {
			this.cRange.setRangeContext(rangeContext);
		}
		if (rangeContext == null) {
			// With no context, "current" cannot be resolved, so the visible field defaults to the
			// first page; with a context, it defaults to the current page.
			refNewVisible.setPageSelector(new MultiPageSelector("first", rangeContext));
		} else {
			refNewVisible.setPageSelector(new MultiPageSelector("current", rangeContext));
		}
	}
}
