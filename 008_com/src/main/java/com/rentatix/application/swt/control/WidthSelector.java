package com.rentatix.application.swt.control;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A component for selecting a LineWidth in Pt.
 * 
 * <p>Such a widget can be used in Viewer toolbars, e.g. a 
 * pen width widget</p>
 */
public class WidthSelector extends Composite {
	
	protected static final int IMG_WIDTH = 50;

	static private NumberFormat numberFormat;
	
	/**
	 * Menu entries in this order; menu item i always corresponds to widths[i], which basicSetValue
	 * relies on.
	 */
	private static float[] widths = new float[] {
		0, 0.5f, 1f, 2f, 3f, 4f, 5f, 10f, 15f, 20f
	};

	protected Button button;
	private Image buttonImage;
	
	/**
	 * Starts at 1, so the "1 pt" entry is checked initially.
	 */
	private float value = 1;

	/**
	 * Zero until the button's first resize; until then no width image is drawn.
	 */
	protected int imgHeight;

	protected Menu menu;

	public WidthSelector(Composite composite) {
		super(composite, SWT.NONE);
		
		// The format is static and rebuilt by every new instance, so all selectors share one
		// formatter with 0 to 1 fraction digits, e.g. 0.5 shows as "0.5" and 2 as "2".
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(0);
				
		setLayout(new FillLayout());
		initComponent();
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when the user changes the receiver's selection, by sending
	 * it one of the messages defined in the <code>SelectionListener</code>
	 * interface.
	 * 
	 * @param listener
	 *            the listener which should be notified
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 * 
	 * @see SelectionListener
	 * @see SelectionEvent
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
	}

	/**
	 * Updates value, checks and image without firing a selection event; setValue adds the event.
	 */
	public void basicSetValue(float value) {
		this.value = value;
		for (int i = 0; i < widths.length; i++) {
			MenuItem item = menu.getItem(i);
			// Exact float comparison, so a value not in widths leaves every menu item unchecked.
			if (value == widths[i]) {
				item.setSelection(true);
			} else {
				item.setSelection(false);
			}
		}
		// Before the first resize there is no usable height to draw into.
		if (imgHeight == 0) {
			return;
		}
		setButtonImage(createImage());
	}

	/**
	 * Draws the same picture twice: image holds the visible line and label in black or gray, mask
	 * is white on black and serves as the transparency mask.
	 */
	protected Image createImage() {
		Image image = new Image(getDisplay(), IMG_WIDTH, imgHeight);
		Image mask = new Image(getDisplay(), IMG_WIDTH, imgHeight);
		try {
			GC imageGC = new GC(image);
			GC maskGC = new GC(mask);
			
			try {
				maskGC.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				maskGC.fillRectangle(0, 0, IMG_WIDTH, imgHeight);
				if (isEnabled()) {
					imageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				} else {
					imageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}
				// Rounds to the nearest pixel, e.g. 0.5 becomes 1 and 2 stays 2; 0 is raised to 1
				// so the line remains visible.
				int lineWidth = (int) (value+0.5);
				if (lineWidth == 0) {
					lineWidth = 1;
				}
				imageGC.setLineWidth(lineWidth);
				imageGC.drawLine(1, imgHeight >> 1, 24, imgHeight >> 1);
				
				maskGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
				maskGC.setLineWidth(lineWidth);
				maskGC.drawLine(1, imgHeight >> 1, 24, imgHeight >> 1);
	
				int lineHeight = imageGC.getFontMetrics().getAscent() + imageGC.getFontMetrics().getLeading();
				Font scaledFont = null;
				// If the font is taller than the image, its height is scaled down proportionally,
				// e.g. a 10 pt font with lineHeight 20 and imgHeight 16 becomes 8 pt.
				if (lineHeight > imgHeight) {
					FontData fontData = imageGC.getFont().getFontData()[0];
					fontData.setHeight(fontData.getHeight()*imgHeight/lineHeight);
					scaledFont = new Font(imageGC.getDevice(), fontData);
					imageGC.setFont(scaledFont);
					maskGC.setFont(scaledFont);
					lineHeight = imageGC.getFontMetrics().getAscent() + imageGC.getFontMetrics().getLeading();
				}
				try {
					imageGC.drawString(numberFormat.format(value), 29, (imgHeight - lineHeight) / 2);
					maskGC.drawString(numberFormat.format(value), 29, (imgHeight- lineHeight) / 2);
				} finally {
					// The scaled font is created here and must be disposed here; both GCs use it
					// only for this drawing.
					if (scaledFont != null) {
						scaledFont.dispose();
					}
				}
			} finally {
				imageGC.dispose();
				maskGC.dispose();
			}

			// The GCs must be disposed before their image data is read; the temporary images are
			// disposed afterwards because the result copies their data.
			return new Image(getDisplay(), image.getImageData(), mask.getImageData());
		} finally {
			image.dispose();
			mask.dispose();
		}
	}

	/**
	 * @return Returns the value.
	 */
	public float getValue() {
		return value;
	}	
	
	/**
	 * Placeholder image so the button has a size before its first resize.
	 */
	private void initComponent() {
		button = new Button(this, SWT.FLAT | SWT.PUSH);
		// the image may be set later
		setButtonImage(new Image(button.getDisplay(), IMG_WIDTH, SWTStageTools.getToolItemIconSizePixels()));
		button.addListener(SWT.Resize, new Listener() {
			//for dynamic height
			public void handleEvent(Event event) {
				// A 1x100 probe image lets the button's preferred size reveal its chrome: the
				// height minus (preferred height - 100) is the room left for the image, but never
				// less than 6.
				setButtonImage(new Image(button.getDisplay(), 1, 100));
				Point ps = button.computeSize(SWT.DEFAULT,SWT.DEFAULT);
				imgHeight = Math.max(button.getSize().y - (ps.y - 100),6);
				setButtonImage(createImage());
			}
		});
		
		// The popup belongs to the shell, not to this composite, so it is disposed explicitly in
		// onDispose.
		menu = new Menu(getShell(), SWT.POP_UP);
		for (int i = 0; i < widths.length; i++) {
			String value = numberFormat.format(widths[i]) + " pt";
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setText(value);
			item.setData(new Float(widths[i]));
			if (widths[i] == this.value) {
				item.setSelection(true);
			}
			item.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Number newWidth = (Number) e.widget.getData();
					setValue(newWidth.floatValue());
				}
			});
		}

		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Rectangle bounds = button.getBounds();
				// Opens the menu just below the button's lower left corner, in display
				// coordinates.
				Point point = new Point(bounds.x, bounds.y + bounds.height);
				Point location = button.toDisplay(point);
				menu.setLocation(location.x, location.y);
				menu.setVisible(true);
			}
		});
		button.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Releases whatever image the button still holds when it is disposed.
				if (button.getImage() != null) {
					button.getImage().dispose();
				}
			}
			
		});
		
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
			
		});
	}
	
	/**
	 * Called when this widget is disposed. The default implementation is
	 * responsible for disposing all resources associated with
	 * this widget.
	 */
	protected void onDispose() {
		// Disposes the current image through setButtonImage and clears the reference.
		setButtonImage(null);

		if (menu != null) {
			menu.dispose();
		}
		
		}
	public void redraw() {
		super.redraw();
		button.redraw();
	}
	/**
	 * Takes ownership: the previous image is always disposed before being replaced.
	 */
	protected void setButtonImage(Image buttonImage) {
		if (this.buttonImage != null) {
			this.buttonImage.dispose();
		}
		this.buttonImage = buttonImage;
		button.setImage(this.buttonImage);
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Redraws so the line switches between black and gray.
		if (imgHeight == 0) {
			return;
		}
		setButtonImage(createImage());
	}
	
	/**
	 * The tooltip is also passed to the button.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#setToolTipText(java.lang.String)
	 */
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		if (button != null) {
			button.setToolTipText(string);
		}
	}


	/**
	 * Set the current value to <code>width</code>
	 * 
	 * @param width
	 */
	public void setValue(float width) {
		basicSetValue(width);
		// fire the event
		Event event = new Event();
		event.doit = true;
		// Fires even when the value is unchanged, including for selections from the menu.
		notifyListeners(SWT.Selection, event);
	}
}
