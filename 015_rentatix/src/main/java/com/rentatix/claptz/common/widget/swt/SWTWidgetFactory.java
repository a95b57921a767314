package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.CommonWidgetItemFactory;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;

import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * A concrete {@link CommonWidgetItemFactory} that creates SWT {@link Widget}s as its
 * implementation.
 * <p>
 * One of the major difficulties of the SWT UI toolkit is that {@link Widget}s must be
 * explicitly disposed. Otherwise they will not be garbage collected and memory leaks will occur.
 * If you keep the reference to such a widget the toolkit does not detect that in a GC respect.
 * <p>
 * Thus it is necessary to track, when Widgets get disposed from its user interface environment and
 * immediately release all references from the matching WidgetItems to allow them to be collected
 * by GC.
 */
public abstract class SWTWidgetFactory extends CommonWidgetItemFactory {
	/**
	 * Key under which each SWT widget stores its WidgetItem, so a disposed widget can be mapped
	 * back to its item.
	 */
	protected static final String DATA_WIDGETITEM = "widgetItem";

	/**
	 * Shared by all widgets armed by this factory; it lets a widget disposed by SWT release its
	 * WidgetItem.
	 */
	private Listener listenImplDispose = new Listener() {
		@Override
		public void handleEvent(final Event event) {
			SWTWidgetFactory.this.onImplDispose(event.widget);
		}
	};

	/**
	 * Apply width and height to the {@link WidgetItem#getImpl()} according to the
	 * {@link WidgetItem} parameterization
	 */
	protected void applySize(final IWidgetItem wi, final Control implSWTControl,
			final int defaultWidth, final int defaultHeight) {
		// Width and height are read separately; a missing, empty or unparsable value keeps the
		// given default.
		int width = defaultWidth;
		try {
			String widthStr = (String) wi.getValue("width");
			if (!StringTools.isEmpty(widthStr)) {
				width = Converter.asInteger(widthStr);
				// SWT.DEFAULT is a sentinel and must not be scaled; other values are turned into
				// display pixels.
				if (width != SWT.DEFAULT) {
					width = SWTTools.getScaledPixels(implSWTControl.getDisplay(), width);
				}
			}
		} catch (ConverterException | FieldException e) {
			// ignore
		}

		int height = defaultHeight;
		try {
			String heightStr = (String) wi.getValue("height");
			if (!StringTools.isEmpty(heightStr)) {
				height = Converter.asInteger(heightStr);
				if (height != SWT.DEFAULT) {
					height = SWTTools.getScaledPixels(implSWTControl.getDisplay(), height);
				}
			}
		} catch (ConverterException | FieldException e) {
			// ignore
		}

		// With both dimensions left to SWT the control keeps its natural size and no resize
		// happens.
		if (width == SWT.DEFAULT && height == SWT.DEFAULT) {
			return;
		}

		// computeSize adds trim to the hints, so the final size can exceed the configured values.
		implSWTControl.setSize(implSWTControl.computeSize(width, height));
	}

	@Override
	protected void arm(final IWidgetItem wi) {
		super.arm(wi);
		Widget widget = (Widget) wi.getImpl();
		// A disposed widget can no longer take listeners, so it is skipped.
		if (widget != null && !widget.isDisposed()) {
			widget.addListener(SWT.Dispose, listenImplDispose);
		}
	}

	/**
	 * The basic implementation of a generic dispose operation on the implementation component.
	 */
	protected void basicDisposeImpl(final WidgetItem wi) {
		Widget widget = (Widget) wi.getImpl();
		if (widget != null) {
			widget.dispose();
		}
		// The item drops the widget reference even when no widget was set.
		wi.setImpl(null);
	}

	@Override
	protected void disarm(final IWidgetItem wi) {
		super.disarm(wi);
		Widget widget = (Widget) wi.getImpl();
		if (widget != null && !widget.isDisposed()) {
			widget.removeListener(SWT.Dispose, listenImplDispose);
		}
	}

	/**
	 * The {@link WidgetItem} that is still stored in the widget data container of the handed over
	 * widget.
	 * 
	 * @param widget
	 * @return the {@link WidgetItem} that is still stored in the widget data container of the
	 *         handed over widget.
	 */
	protected WidgetItem getWidgetItem(final Object widget) {
		// A disposed widget returns null here instead of its stored item.
		if (widget == null || ((Widget) widget).isDisposed()) {
			return null;
		}
		return (WidgetItem) ((Widget) widget).getData(DATA_WIDGETITEM);
	}

	/**
	 * Called when a widget managed by this factory has been disposed; detaches it from its
	 * {@link WidgetItem} and disposes the item.
	 * 
	 * @param widget
	 *            the disposed widget
	 */
	protected final void onImplDispose(final Widget widget) {
		WidgetItem wi = getWidgetItem(widget);
		if (wi == null) {
			return;
		}
		// The impl is cleared before dispose so disposing the item does not dispose the already
		// disposed widget again.
		wi.setImpl(null);
		wi.dispose();
	}

	/**
	 * Set <code>implementor</code> as the implementation for <code>wi</code>. The
	 * <code>implementor</code> may not be disposed.
	 * 
	 * @param implementor
	 *            a {@link Widget} implementor that is not disposed
	 * @param wi
	 *            the {@link WidgetItem} supported by <code>implementor</code>
	 * 
	 */
	protected void setWidgetItem(final Object implementor, final WidgetItem wi) {
		if (implementor != null) {
			((Widget) implementor).setData(DATA_WIDGETITEM, wi);
		}
	}
}
