/*
 * Provides a compact page-number entry: a single-line text field for the current page, followed by
 * a label built from a localized message that takes the page total. The user commits a page by
 * pressing Enter or by leaving the field. The composite then fires SWT.Selection on itself, so
 * callers listen on this control rather than on the inner text. Callers size it with setMaxPage,
 * fill it with setPage and read it back with getPage.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.IntegerVerifyListener;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

public class LocatorControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected static final int GUI_TEXTEXTRA = 6;

	/**
	 * Gives the height the text field must fit into. A ToolBar parent reports its height through
	 * SWTStageTools; any other parent uses its current size.
	 */
	protected static int getMaxHeight(Control control) {
		if (control instanceof ToolBar) {
			return SWTStageTools.getToolBarHeight();
		} else {
			return control.getSize().y;
		}
	}

	private Text locatorText;

	private Label locatorLabel;

	/**
	 * Created by resizeText only when the text had to shrink, null otherwise. This control owns it
	 * and onDispose releases it.
	 */
	private Font font;

	public LocatorControl(Composite parent, int style) {
		super(parent, style);
		initGUI();

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose(e);
			}
		});
	}

	/**
	 * Empty or unparseable text reads as page 1 instead of throwing.
	 */
	public int getPage() {
		String text = locatorText.getText();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private void initGUI() {
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		setLayout(layout);
		{
			locatorText = new Text(this, SWT.BORDER | SWT.SINGLE);
			resizeText(locatorText);
			GridData layoutData = new GridData(SWT.NONE, SWT.CENTER,
					false, true);
			layoutData.minimumHeight = -1;
			locatorText.setLayoutData(layoutData);
			// Leaving the field commits the typed page just as Enter does below. Both paths go
			// through sendSelectionEvent.
			locatorText.addListener(SWT.FocusOut, new Listener() {
				@Override
				public void handleEvent(Event event) {
					sendSelectionEvent();
				}
			});
			locatorText.addListener(SWT.KeyUp, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Enter commits the page.
					if (event.character == SWT.CR) {
						sendSelectionEvent();
					}
				}
			});
			locatorText.addVerifyListener(new IntegerVerifyListener());
		}
		{
			locatorLabel = new Label(this, SWT.NONE);
			locatorLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER,
					false, true));
			locatorLabel.setText(Msg.getString(
					"SWTApplication.LocatorOf", new Object[] { "" })); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.pack();
		// Initial limit of five digits. setMaxPage later narrows it to the digit count of the page
		// total.
		locatorText.setTextLimit(5);
	}

	protected void onDispose(DisposeEvent e) {
		if (font != null) {
			font.dispose();
		}
	}

	/**
	 * Shrinks the font only when the text's preferred height, less both outsets, exceeds the
	 * parent's height. The point size is scaled by the ratio of the heights inside the insets,
	 * with a floor of 8. For example, a 10-point font with maxHeight 20, insets.y 2 and size.y 30
	 * gives 10*16/26 = 6 in integer division, which is raised to 8.
	 */
	protected void resizeText(Text text) {
		Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.y -= 2 * SWTTools.getTextOutsets().y;
		int maxHeight = getMaxHeight(getParent());
		if (size.y <= maxHeight) {
			return;
		}
		FontData fontData = text.getFont().getFontData()[0];
		Point insets = SWTTools.getTextInsets();
		fontData.setHeight(Math.max(fontData.getHeight() * (maxHeight - 2 * insets.y)
				/ (size.y - 2 * insets.y), 8));
		font = new Font(text.getDisplay(), fontData);
		text.setFont(font);
	}

	/**
	 * The event carries no page number, so listeners call getPage to learn the committed value.
	 */
	protected void sendSelectionEvent() {
		Event event = new Event();
		event.doit = true;
		notifyListeners(SWT.Selection, event);
	}

	public void setEditable(boolean editable) {
		locatorText.setEditable(editable);
	}

	public void setMaxPage(int maxPages) {
		if (maxPages <= 0) {
			locatorLabel.setText(Msg.getString("SWTApplication.LocatorOf", new Object[] { "" })); //$NON-NLS-1$ //$NON-NLS-2$
			locatorText.setText("");
			return;
		}
		String text = String.valueOf(maxPages);
		locatorText.setTextLimit(text.length());
		// The total is put into the field only so computeSize measures the widest possible entry;
		// the field is cleared again at the end.
		locatorText.setText(text);
		// update the widget size to the minimum size
		Point size = locatorText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.x = size.x + GUI_TEXTEXTRA;
		// The trim is taken off because widthHint sizes the text area, while computeSize measured
		// the whole widget.
		Rectangle trim = locatorText.computeTrim(0, 0, 0, 0);
		((GridData) locatorText.getLayoutData()).widthHint = size.x
				- trim.width;
		locatorLabel
				.setText(Msg.getString("SWTApplication.LocatorOf", new Object[] { text })); //$NON-NLS-1$ //$NON-NLS-2$
		layout();
		locatorText.setText(""); //$NON-NLS-1$
	}

	public void setPage(int page) {
		if (page <= 0) {
			locatorText.setText(""); //$NON-NLS-1$
			return;
		}
		String text = String.valueOf(page);
		locatorText.setText(text);
	}

}
