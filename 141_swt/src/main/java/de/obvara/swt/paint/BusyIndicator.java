package de.obvara.swt.paint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A small animated indicator (a ring of spokes, one highlighted after the other) shown while
 * something is running. The color of new indicators is set with {@link #setDefaultColor(Color)}.
 */
public class BusyIndicator extends Canvas {

	private static final int SPOKES = 12;

	private static final int INTERVAL = 80;

	private static RGB defaultColor = new RGB(0, 0, 0);

	/**
	 * The color of the indicators created from now on.
	 */
	public static void setDefaultColor(Color color) {
		defaultColor = color == null ? new RGB(0, 0, 0) : color.getRGB();
	}

	private boolean busy;

	private final Color color;

	private int step;

	/**
	 * Reschedules itself only while busy and not disposed, so setBusy(false) or disposal ends the
	 * chain.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (isDisposed() || !busy) {
				return;
			}
			step = (step + 1) % SPOKES;
			redraw();
			// 80 ms per step makes a full turn of 12 spokes in 960 ms.
			getDisplay().timerExec(INTERVAL, this);
		}
	};

	public BusyIndicator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		// Own copy of the default color, disposed with the widget; later setDefaultColor calls do
		// not change it.
		color = new Color(getDisplay(), defaultColor);
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addDisposeListener(e -> color.dispose());
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? 16 : wHint, hHint == SWT.DEFAULT ? 16 : hHint);
	}

	public boolean isBusy() {
		return busy;
	}

	protected void paint(GC gc) {
		if (!busy) {
			return;
		}
		Point size = getSize();
		double cx = size.x / 2.0;
		double cy = size.y / 2.0;
		// One pixel margin: a 16 by 16 indicator gives outer 7 and inner 3.5.
		double outer = Math.min(cx, cy) - 1;
		double inner = outer / 2;
		gc.setAntialias(SWT.ON);
		gc.setForeground(color);
		gc.setLineWidth(2);
		for (int i = 0; i < SPOKES; i++) {
			double angle = 2 * Math.PI * i / SPOKES;
			// Spoke k steps after the highlight gets 60 + 150 * k / 12 (integer): k = 1 gives 72,
			// k = 11 gives 197, so the spokes just passed stay brightest.
			gc.setAlpha(i == step ? 255 : 60 + 150 * ((i - step + SPOKES) % SPOKES) / SPOKES);
			gc.drawLine((int) (cx + inner * Math.cos(angle)), (int) (cy + inner * Math.sin(angle)),
					(int) (cx + outer * Math.cos(angle)), (int) (cy + outer * Math.sin(angle)));
		}
		// Reset so later painting with this GC is opaque.
		gc.setAlpha(255);
	}

	/**
	 * Start or stop the animation.
	 */
	public void setBusy(boolean busy) {
		// Without this check a second call with true would start a second timer chain and double
		// the speed.
		if (this.busy == busy) {
			return;
		}
		this.busy = busy;
		if (busy) {
			getDisplay().timerExec(INTERVAL, tick);
		}
		redraw();
	}

}
