/*
 * Provides a colour picker control: a flat push button whose image shows the current colour, and a
 * bordered popup shell opened below it when clicked. The popup offers an optional no-colour entry,
 * sixteen SWT system colours, red/green/blue and hex text fields, and a button that opens the
 * native ColorDialog. Each of these paths ends in setColorValue, which stores the value, repaints
 * the button image and fires SWT.Selection on the selector. The image is rebuilt from the shared
 * colorValue, imgSize and style, and its size is only known after the button's first resize.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * The ColorSelector is a Composite that is shown as a button with a color on
 * it. When this button is clicked, a popup with available colors will be
 * shown.
 * 
 */
public class ColorSelector extends Composite {
	/**
	 * Values for the style field: fill paints a framed square in the colour, stroke a diagonal
	 * line.
	 */
	private static int STYLE_FILL = 0;
	private static int STYLE_STROKE = 1;

	/**
	 * Content of the popup shell. Its own SWT.Selection event, fired after any choice, is what
	 * closes the popup, while colour changes reach the outer selector through setColorValue.
	 */
	private class PopupComposite extends Composite {
		/**
		 * Each system colour button carries its RGB as widget data. The colour is applied to the
		 * selector first, and then the popup's own selection fires, which disposes the shell.
		 */
		private SelectionListener colorSelectedListener = SelectionListener.widgetSelectedAdapter(e -> {
			Button b = (Button) e.getSource();
			setColorValue((RGB) b.getData());
			notifyListeners(SWT.Selection, null);
		});

		/**
		 * Set while one entry form rewrites the other, so the modify listeners ignore the text
		 * changes they cause themselves and do not loop between the RGB and hex fields.
		 */
		private boolean suspendEntryListeners = false;

		/**
		 * {@link Text} for the RED info of the RGB value.
		 */
		private Text redText;

		/**
		 * {@link Text} for the GREEN info of the RGB value.
		 */
		private Text greenText;

		/**
		 * {@link Text} for the BLUE info of the RGB value.
		 */
		private Text blueText;

		/**
		 * {@link Text} for the HEX info of the RGB value.
		 */
		private Text hexText;

		/**
		 * Builds rows top to bottom in a two-column grid: the no-colour entry only when the
		 * selector allows null, then system colours, the entry fields and the more-colours button,
		 * with separators between them.
		 */
		public PopupComposite(Composite parent, int style) {
			super(parent, style);
			GridLayoutTools.applyLayout(this, 2, false);
			setBackground(parent.getBackground());
			setBackgroundMode(SWT.INHERIT_DEFAULT);
			if (isNullAllowed()) {
				createNoColorButton();
				createSeparator();
			}
			createSystemColors();
			createSeparator();
			createRgbEntrySection();
			createSeparator();
			createMoreColorsButton();
		}

		public void addSelectionListener(SelectionListener listener) {
			addListener(SWT.Selection, new TypedListener(listener));
		}

		/**
		 * Measures the label text so the flat button is sized to exactly the string it paints
		 * itself over the popup background.
		 */
		protected void createMoreColorsButton() {
			Button b = new Button(this, SWT.FLAT);
			GridData layoutData = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
			final String string = PACKAGE.Messages.getString("ColorSelector.PopupComposite.moreColorsButton.text");
			GC gc = new GC(button);
			final Point stringExtend;
			try {
				stringExtend = gc.textExtent(string);
			} finally {
				gc.dispose();
			}

			layoutData.widthHint = stringExtend.x;
			layoutData.heightHint = stringExtend.y;
			b.setLayoutData(layoutData);
			b.addPaintListener(e -> {
				e.gc.setBackground(getBackground());
				e.gc.fillRectangle(((Control) e.widget).getBounds());
				e.gc.drawString(string, 0, 0);
			});
			// The popup's selection fires first, so the popup shell is disposed before the modal
			// ColorDialog opens.
			b.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				notifyListeners(SWT.Selection, null);
				showColorDialog();
			}));
		}

		protected void createNoColorButton() {
			Button b = new Button(this, SWT.FLAT);
			GridData layoutData = new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1);
			final String string = PACKAGE.Messages.getString("ColorSelector.PopupComposite.noColorButton.text");
			GC gc = new GC(button);
			final Point stringExtend;
			try {
				stringExtend = gc.textExtent(string);
			} finally {
				gc.dispose();
			}
			layoutData.widthHint = stringExtend.x;
			layoutData.heightHint = stringExtend.y;
			b.setLayoutData(layoutData);
			b.addPaintListener(e -> {
				e.gc.setBackground(getBackground());
				e.gc.fillRectangle(((Control) e.widget).getBounds());
				e.gc.drawString(string, 0, 0);
			});
			// Sets the value to null. createImage then draws only the frame in fill style, or a
			// dashed grey line in stroke style.
			b.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				setColorValue(null);
				notifyListeners(SWT.Selection, null);
			}));
		}

		protected void createRgbEntrySection() {
			Composite c = new Composite(this, SWT.NONE);
			GridLayoutTools.applyLayout(c, 2, false);
			Label l = new Label(c, SWT.NONE);
			l.setText(PACKAGE.Messages.getString("ColorSelector.PopupComposite.redLabel.text"));
			redText = new Text(c, SWT.BORDER);
			// Three characters fit the 0 to 255 range. The width comes from the extent of "000"
			// plus the text control's own trim and is reused for green and blue.
			redText.setTextLimit(3);
			final int rgbWidth;
			GC gc = new GC(redText);
			try {
				Point pt = gc.textExtent("000");
				pt = redText.computeSize(pt.x, SWT.DEFAULT);
				rgbWidth = pt.x;
			} finally {
				gc.dispose();
			}
			redText.setLayoutData(new GridData(rgbWidth, SWT.DEFAULT));
			l = new Label(c, SWT.NONE);
			l.setText(PACKAGE.Messages.getString("ColorSelector.PopupComposite.greenLabel.text"));
			greenText = new Text(c, SWT.BORDER);
			greenText.setTextLimit(3);
			greenText.setLayoutData(new GridData(rgbWidth, SWT.DEFAULT));
			l = new Label(c, SWT.NONE);
			l.setText(PACKAGE.Messages.getString("ColorSelector.PopupComposite.blueLabel.text"));
			blueText = new Text(c, SWT.BORDER);
			blueText.setTextLimit(3);
			blueText.setLayoutData(new GridData(rgbWidth, SWT.DEFAULT));

			c = new Composite(this, SWT.NONE);
			GridLayoutTools.applyLayout(c, 2, false);
			c.setLayoutData(new GridData(SWT.NONE, SWT.END, false, false));
			l = new Label(c, SWT.NONE);
			l.setText(PACKAGE.Messages.getString("ColorSelector.PopupComposite.hexLabel.text"));
			hexText = new Text(c, SWT.BORDER);
			hexText.setTextLimit(6);
			gc = new GC(hexText);
			try {
				Point pt = gc.textExtent("000000");

				pt = hexText.computeSize(pt.x, SWT.DEFAULT);
				hexText.setLayoutData(new GridData(pt.x, SWT.DEFAULT));
			} finally {
				gc.dispose();
			}

			// The fields are filled from the current value before the listeners are attached, so
			// this initial text does not trigger setColorValue.
			updateRedGreenBlue();
			updateHex();
			ModifyListener rgbListener = e -> {
				if (suspendEntryListeners) {
					return;
				}
				// Each edit that leaves all three fields valid applies the colour at once. An
				// empty or non-numeric field makes parseInt throw, and a number outside 0 to 255
				// makes the RGB constructor throw; both are IllegalArgumentException, so
				// incomplete input is ignored. Example: red 25, green 0 and blue 0 give RGB(25, 0,
				// 0) and hex 190000.
				try {
					int red = Integer.parseInt(redText.getText());
					int green = Integer.parseInt(greenText.getText());
					int blue = Integer.parseInt(blueText.getText());
					RGB rgb = new RGB(red, green, blue);
					setColorValue(rgb);

					suspendEntryListeners = true;

					try {
						updateHex();
					} finally {
						suspendEntryListeners = false;
					}
				} catch (IllegalArgumentException e2) { // NOPMD
					// nothing to do
				}
			};
			redText.addModifyListener(rgbListener);
			greenText.addModifyListener(rgbListener);
			blueText.addModifyListener(rgbListener);

			ModifyListener hexListener = e -> {
				if (suspendEntryListeners) {
					return;
				}
				String text = hexText.getText();
				// Only a full six-digit value is parsed, two hex digits per channel. For ff8000
				// that gives 255, 128 and 0, which are then written into the decimal fields.
				if (text.length() != 6) {
					return;
				}
				try {
					int red = Integer.parseInt(text.substring(0, 2), 16);
					int green = Integer.parseInt(text.substring(2, 4), 16);
					int blue = Integer.parseInt(text.substring(4, 6), 16);
					RGB rgb = new RGB(red, green, blue);
					setColorValue(rgb);

					suspendEntryListeners = true;

					try {
						updateRedGreenBlue();
					} finally {
						suspendEntryListeners = false;
					}
				} catch (IllegalArgumentException e2) { // NOPMD
					// nothing to do
				}
			};
			hexText.addModifyListener(hexListener);
		}

		protected void createSeparator() {
			Label l = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
			l.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		}

		/**
		 * The RGB is stored as widget data for colorSelectedListener. The system colour belongs to
		 * the display and is not disposed here.
		 */
		protected void createSystemColorButton(Composite parent, int colorId) {
			Button b = new Button(parent, SWT.FLAT);
			b.setLayoutData(new GridData(20, 20));
			Color c = b.getDisplay().getSystemColor(colorId);
			b.setBackground(c);
			b.setData(c.getRGB());
			b.addSelectionListener(colorSelectedListener);
		}

		protected void createSystemColors() {
			Composite c = new Composite(this, SWT.NONE);
			GridLayout layout = new GridLayout(8, true);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 3;
			layout.verticalSpacing = 3;
			c.setLayout(layout);
			c.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));

			// SWT numbers each light system colour directly before its dark variant from
			// COLOR_WHITE to COLOR_DARK_GRAY. Stepping by two therefore yields eight light colours
			// and then eight dark ones, filling the eight-column grid in two rows.
			for (int colorId = SWT.COLOR_WHITE; colorId <= SWT.COLOR_GRAY; colorId += 2) {
				createSystemColorButton(c, colorId);
			}
			for (int colorId = SWT.COLOR_BLACK; colorId <= SWT.COLOR_DARK_GRAY; colorId += 2) {
				createSystemColorButton(c, colorId);
			}
		}

		protected void updateHex() {
			RGB rgbValue = getColorValue();
			if (rgbValue == null) {
				hexText.setText("");
			} else {
				// Writes two lower-case hex digits per channel, so RGB(255, 128, 0) becomes
				// ff8000. A null value clears the field.
				hexText.setText(String.format("%02x%02x%02x", rgbValue.red, rgbValue.green, rgbValue.blue));
			}
		}

		protected void updateRedGreenBlue() {
			RGB rgbValue = getColorValue();
			if (rgbValue == null) {
				redText.setText("");
				greenText.setText("");
				blueText.setText("");
			} else {
				redText.setText(String.valueOf(rgbValue.red));
				greenText.setText(String.valueOf(rgbValue.green));
				blueText.setText(String.valueOf(rgbValue.blue));
			}
		}
	}

	protected Button button;

	/**
	 * Starts as black. Null means no colour and is drawn without a fill.
	 */
	private RGB colorValue = new RGB(0, 0, 0);
	/**
	 * Edge length in pixels of the colour image. It stays zero until the button's first resize,
	 * and image creation is skipped while it is zero.
	 */
	protected int imgSize;
	private boolean nullAllowed = false;

	private int style = STYLE_FILL;

	/**
	 * Instantiate a Colorselector with the given parent.
	 * 
	 * @param parent
	 *            The parent Composite.
	 */
	public ColorSelector(Composite parent) {
		super(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		setLayout(layout);
		initComponent();
	}

	/**
	 * Set {@link SelectionListener SelectionListeners} on this
	 * ColorSelector. They will be notified, when a color was selected in one
	 * way or the other.
	 * 
	 * @param listener
	 *            The listener to be added.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
	}

	public void basicSetColorValue(float[] value) {
		basicSetColorValue(SWTTools.toRGB(value));
	}

	/**
	 * Stores the value and redraws the button image without notifying listeners. Before the first
	 * resize only the value is kept, and the resize handler draws it later. The previous image is
	 * disposed here because SWT widgets do not dispose images set on them.
	 */
	public void basicSetColorValue(RGB colorValue) {
		this.colorValue = colorValue;
		if (imgSize == 0) {
			// colorselector not ready
			return;
		}

		if (button.getImage() != null) {
			button.getImage().dispose();
		}
		Image img = createImage();
		button.setImage(img);
	}

	/**
	 * Draws on a base image and a mask, where black mask pixels end up transparent and white ones
	 * opaque, then combines both into a new image that the caller must dispose. The inset is
	 * imgSize / 16: for imgSize 16 it is 1, so the frame spans 13 by 13 pixels from (1, 1).
	 */
	protected Image createImage() {
		Image imgBase = new Image(getDisplay(), imgSize, imgSize);
		Image imgMask = new Image(getDisplay(), imgSize, imgSize);
		try {
			GC gc;
			GC gcMask;

			int innerDrawBorderSize = imgSize / 16;

			gc = new GC(imgBase);
			gcMask = new GC(imgMask);

			try {
				gcMask.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				gcMask.fillRectangle(0, 0, imgSize, imgSize);

				// Fill style: the inner square takes the colour, or grey when disabled. A black or
				// dark grey frame is drawn even when the value is null.
				if (isStyleFill()) {
					if (getColorValue() != null) {
						Color actorColor = null;
						if (isEnabled()) {
							actorColor = new Color(getDisplay(), getColorValue());
							gc.setBackground(actorColor);
						} else {
							gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
						}
						gc.setLineWidth(1);
						gc.fillRectangle(innerDrawBorderSize, innerDrawBorderSize,
								(imgSize - 2 * innerDrawBorderSize) - 1, (imgSize - 2 * innerDrawBorderSize) - 1);

						gcMask.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
						gcMask.setLineWidth(1);
						gcMask.fillRectangle(innerDrawBorderSize, innerDrawBorderSize,
								(imgSize - 2 * innerDrawBorderSize) - 1, (imgSize - 2 * innerDrawBorderSize) - 1);

						if (actorColor != null) {
							actorColor.dispose();
						}
					}
					if (isEnabled()) {
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
					} else {
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					}
					gc.drawRectangle(innerDrawBorderSize, innerDrawBorderSize,
							(imgSize - 2 * innerDrawBorderSize) - 1, (imgSize - 2 * innerDrawBorderSize) - 1);

					gcMask.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
					gcMask.drawRectangle(innerDrawBorderSize, innerDrawBorderSize,
							(imgSize - 2 * innerDrawBorderSize) - 1, (imgSize - 2 * innerDrawBorderSize) - 1);
				} else {
					// Stroke style: a diagonal from bottom left to top right. It is dashed light
					// grey and two pixels wide for null, otherwise drawn in the colour with width
					// imgSize / 4, at least 1. For imgSize 16 that is a 4-pixel line from (1, 14)
					// to (14, 1).
					Color actorColor = null;
					if (getColorValue() == null) {
						actorColor = new Color(getDisplay(), 180, 180, 180);
						gc.setLineStyle(SWT.LINE_DASH);
						gc.setLineWidth(2);
						gcMask.setLineStyle(SWT.LINE_DASH);
						gcMask.setLineWidth(2);
					} else {
						actorColor = new Color(getDisplay(), getColorValue());
						gc.setLineWidth(Math.max(imgSize / 4, 1));
						gcMask.setLineWidth(Math.max(imgSize / 4, 1));
					}
					if (isEnabled()) {
						gc.setForeground(actorColor);
					} else {
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
					gc.drawLine(innerDrawBorderSize, imgSize - (innerDrawBorderSize + 1), imgSize
							- (innerDrawBorderSize + 1), innerDrawBorderSize);
					gcMask.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
					gcMask.drawLine(innerDrawBorderSize, imgSize - (innerDrawBorderSize + 1), imgSize
							- (innerDrawBorderSize + 1), innerDrawBorderSize);
					actorColor.dispose();
				}

			} finally {
				gc.dispose();
				gcMask.dispose();
			}
			// The intermediate images are disposed in the finally block, after their pixel data
			// has been copied into the returned image.
			return new Image(getDisplay(), imgBase.getImageData(), imgMask.getImageData());
		} finally {
			imgBase.dispose();
			imgMask.dispose();
		}
	}

	/**
	 * The currently set color value. This may be <code>null</code>.
	 * 
	 * @return The RGB value of the current color, or <code>null</code>.
	 */
	public RGB getColorValue() {
		return colorValue;
	}

	public float[] getColorValues() {
		return SWTTools.toFloatArray(colorValue);
	}

	private void initComponent() {
		button = new Button(this, SWT.PUSH | SWT.FLAT);
		// A placeholder icon at the tool item icon size gives the button a sensible preferred size
		// before the real image exists.
		button.setImage(new Image(button.getDisplay(), SWTStageTools.getToolItemIconSizePixels(), SWTStageTools
				.getToolItemIconSizePixels()));
		button.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (button.getImage() != null) {
					button.getImage().dispose();
				}
				// Measures the button's trim by setting a 1 by 100 image and subtracting 100 from
				// the computed height; the rest of the actual height becomes the image size.
				// Example: a 24-pixel-high button that computes 108 has a trim of 8, giving
				// imgSize 16, and the result is never below 6.
				Image imgBase = new Image(button.getDisplay(), 1, 100);
				button.setImage(imgBase);
				Point arrowSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				imgBase.dispose();
				imgSize = button.getSize().y - (arrowSize.y - 100);
				imgSize = Math.max(imgSize, 6);
				Image img = createImage();
				button.setImage(img);
			}
		});

		button.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				popup();
			}
		});

		// The last colour image is disposed together with the button.
		button.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (button.getImage() != null) {
					button.getImage().dispose();
				}
			}
		});
	}

	public boolean isNullAllowed() {
		return nullAllowed;
	}

	public boolean isStyleFill() {
		return style == STYLE_FILL;
	}

	public boolean isStyleStroke() {
		return style == STYLE_STROKE;
	}

	/**
	 * Opens a bordered, always-on-top shell right under the button by mapping the button's
	 * bottom-left corner to display coordinates. The shell is disposed when it loses activation or
	 * when the popup reports any selection.
	 */
	protected void popup() {
		final Shell popup = new Shell(button.getShell(), SWT.ON_TOP | SWT.BORDER);
		FillLayout fl = new FillLayout();
		fl.marginWidth = LayoutConstants.getMargins().x;
		fl.marginHeight = LayoutConstants.getMargins().y;
		popup.setLayout(fl);
		popup.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		Point pt = button.getSize();
		Point loc = getDisplay().map(button, null, 0, pt.y);
		popup.setLocation(loc);
		popup.addShellListener(ShellListener.shellDeactivatedAdapter(e -> popup.dispose()));
		PopupComposite markup = new PopupComposite(popup, SWT.NONE);
		markup.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> popup.dispose()));
		popup.pack();
		popup.open();
	}

	@Override
	public void redraw() {
		super.redraw();
		button.redraw();
	}

	/**
	 * Set the new color value. Notify all listeners that a new value has been
	 * set
	 * 
	 * @param rgb
	 */
	public void setColorValue(RGB rgb) {
		// Stores and redraws first, then fires Selection with doit set to true to the selector's
		// listeners. A null rgb passes through as no colour.
		basicSetColorValue(rgb);
		Event newEvent = new Event();
		newEvent.doit = true;
		notifyListeners(SWT.Selection, newEvent);
	}

	public void setColorValues(float[] rgb) {
		setColorValue(SWTTools.toRGB(rgb));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A zero height means the button has not been laid out yet. There is nothing to redraw,
		// and the resize handler will draw the first image.
		if (button.getSize().y == 0) {
			return;
		}
		if (button.getImage() != null) {
			button.getImage().dispose();
		}
		Image img = createImage();
		button.setImage(img);
	}

	public void setNullAllowed(boolean isNullAllowed) {
		this.nullAllowed = isNullAllowed;
	}

	/**
	 * The style affects only images drawn afterwards; the current image is not rebuilt here.
	 */
	public void setStyleFill() {
		style = STYLE_FILL;
	}

	public void setStyleStroke() {
		style = STYLE_STROKE;
	}

	@Override
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		// Forwarded so the tooltip also shows over the button, which fills the whole selector.
		if (button != null) {
			button.setToolTipText(string);
		}
	}

	/**
	 * Opens the native dialog preset with the current value. Cancel returns null and leaves the
	 * value unchanged.
	 */
	protected void showColorDialog() {
		ColorDialog dialog = new ColorDialog(button.getShell());
		dialog.setRGB(colorValue);
		RGB rgb = dialog.open();
		if (rgb != null) {
			this.setColorValue(rgb);
		}
	}
}
