package com.rentatix.application.swt.control;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.swt.SWTTools;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A control to select a scale factor.
 * 
 */
public class ScaleControl extends Composite {

	/**
	 * The "0%" pattern maps between a fraction and a percentage: 1.5 is formatted as "150%", and
	 * "75%" parses to 0.75.
	 */
	protected static DecimalFormat GUI_PANELFORMAT;

	static {
		GUI_PANELFORMAT = new DecimalFormat("0%");
	}

	/**
	 * 
	 * @param control
	 * @return The maximum height of a widget to fit into the {@link Control}.
	 *         Hardcoded for {@link ToolBar}
	 */
	protected static int getMaxHeight(Control control) {
		// The toolbar's own size may not be valid yet while it is being filled, so a fixed toolbar
		// height is used instead.
		if (control instanceof ToolBar) {
			return SWTStageTools.getToolBarHeight();
		}
		return control.getSize().y;
	}

	private Font font;

	private Combo scalePanelCombo;

	/**
	 * Set while setScale writes the combo, so the verify listener and sendSelectionEvent ignore
	 * changes made by the program.
	 */
	protected boolean updateView = false;

	public ScaleControl(Composite parent, int style) {
		super(parent, style);
		initGUI();
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose(e);
			}
		});
	}

	/**
	 * A missing "%" is appended, so "75" is read as 75%, or 0.75. Unparsable text returns 1.0.
	 */
	protected double createScale() {
		String input = scalePanelCombo.getText();
		if (!input.endsWith(GUI_PANELFORMAT.getPositiveSuffix())) {
			input = input + GUI_PANELFORMAT.getPositiveSuffix();
		}
		try {
			// der Wert wurde gültigen Format. Der Dokumentfaktor kann aus
			// diesem ermittelt werden.
			return GUI_PANELFORMAT.parse(input).floatValue();
		} catch (ParseException pe) {
			// der eingegebene Wert ist nicht parsebar... Das Dokument bekommt
			// die neutrale Darstellung
			return 1;
		}
	}

	private VerifyListener listenVerify = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			if (updateView) {
				// Zahlenfeld wird vom program aktualisiert.
				// Hier sind wir nur bei der Eingabe durch den User interessant
				return;
			}

			// An end of -1 means an item was picked from the list rather than typed, so the edit
			// is not checked here.
			if (e.end == -1) {
				// The text of the combo hasn't been completed. This happen when
				// the combo isn't in edit mode, and the user select an item
				// from the menu.
				return;
			}

			String text = ((Combo) e.widget).getText();
			// Rebuilds the text as it would read after the edit, so that the result is validated
			// rather than the inserted piece.
			String newText = text.substring(0, e.start) + e.text
					+ text.substring(e.end);

			// Empty text and a lone "%" are accepted while typing, and createScale then resolves
			// them to 1.0.
			if (newText.length() == 0) {
				// Wenn das Eingabefeld leer ist, entspricht das Map
				// den Skalierungsfaktor 1.0 (100%)
			} else if (newText.equals(GUI_PANELFORMAT.getPositiveSuffix())) {
				// Wenn das Eingabefeld nur das Prozentzeichen anzeigt, entspricht
				// das Map
				// den Skalierungsfaktor 1.0 (100%)
			} else {
				if (!newText.endsWith(GUI_PANELFORMAT.getPositiveSuffix())) {
					// im Parsing erzwingen wir das Prozentzeichen
					newText = newText + GUI_PANELFORMAT.getPositiveSuffix();
				}

				try {
					// der Wert wurde gültigen Format. Der Dokumentfaktor kann
					// aus diesem ermittelt werden.
					double factor = GUI_PANELFORMAT.parse(newText)
							.floatValue();
					// scale must not be negative
					e.doit = factor >= 0;
				} catch (ParseException pe) {
					// der eingegebene Wert ist nich parsebar...
					e.doit = false;
				}
			}
		}
	};

	/**
	 * Return the currently selected scale.
	 * 
	 * @return the selected scale value
	 */
	public double getScale() {
		return scale;
	}

	private void initGUI() {
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		setLayout(layout);

		// place the scaling controls
		scalePanelCombo = new Combo(this, SWT.DROP_DOWN);
		scalePanelCombo.setItems(new String[] { "50%", "75%", "100%", "200%",
				"400%" });
		// Four characters allow at most three digits plus "%", which is 999%.
		scalePanelCombo.setTextLimit(4); // 3 Zahlen + %

		// ignore mouse wheel scrolling over the combo
		scalePanelCombo.addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});

		// resize the combo
		Text text = new Text(this, SWT.BORDER);
		resizeText(text);
		text.pack();
		scalePanelCombo.setFont(text.getFont());
		text.dispose();
		GridData comboData = new GridData(SWT.NONE, SWT.CENTER, false,
				true);
		// Leaves the combo its natural height so that it is not stretched to the row.
		comboData.minimumHeight = SWT.DEFAULT;
		scalePanelCombo.setLayoutData(comboData);

		scalePanelCombo.addVerifyListener(listenVerify);
		scalePanelCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sendSelectionEvent();
			}
		});
		// A value is committed on selection, on focus loss and on Enter, and each commit sends a
		// Selection event.
		scalePanelCombo.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				sendSelectionEvent();
			}
		});
		scalePanelCombo.addListener(SWT.KeyUp, new Listener() {

			public void handleEvent(Event event) {
				if (event.character == SWT.CR) {
					sendSelectionEvent();
				}
			}

		});

		pack();
	}

	/**
	 * The font is created in resizeText and owned by this control, so it must be disposed here.
	 */
	protected void onDispose(DisposeEvent e) {
		// clean up the custom font, if necessary
		if (font != null) {
			font.dispose();
		}
	}

	protected void resizeText(Text text) {
		// determine the font size if necessary
		Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// a function of the text size
		size.y -= 2 * SWTTools.getTextOutsets().y;
		// When the text already fits the parent's height, the platform font is kept unchanged.
		int height = getMaxHeight(getParent());
		if (size.y <= height)
			return;
		FontData[] fontDataArray = text.getFont().getFontData();
		FontData fontData = fontDataArray[0];
		Point insets = SWTTools.getTextInsets();
		// The font height is scaled by the ratio of available to needed height, with a minimum of
		// 8. Example: height 10, available 20, needed 30, and insets of 0 give 6, which is raised
		// to 8.
		fontData.setHeight(Math.max(fontData.getHeight()
				* (height - 2 * insets.y) / (size.y - 2 * insets.y), 8));
		this.font = new Font(text.getDisplay(), fontData);
		text.setFont(this.font);
	}

	private double scale;

	protected void sendSelectionEvent() {
		if (updateView) {
			return;
		}
		scale = createScale();
		org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
		event.doit = true;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Set a new value for the selected scale.
	 * 
	 * <p>
	 * This is typically called from a model to trigger updates.
	 * 
	 * @param scale
	 *            the new scale to show
	 */
	public void setScale(final double scale) {
		// The finally block resets updateView even if setText throws, so that user edits are never
		// left suppressed.
		try {
			this.scale = scale;
			updateView = true;
			scalePanelCombo.setText(GUI_PANELFORMAT.format(this.scale));
		} finally {
			updateView = false;
		}
	}

}
