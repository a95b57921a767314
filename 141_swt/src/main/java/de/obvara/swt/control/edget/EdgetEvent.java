package de.obvara.swt.control.edget;

import java.util.EventObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * A paint or input event of an {@link EdgetCanvas} (the source). Mouse positions are given in
 * model coordinates (x, y) and in device coordinates (deviceX, deviceY).
 */
public class EdgetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Paint pass for what is drawn quickly (backgrounds, previews).
	 */
	public static final int PAINT_FAST = 1001;

	/**
	 * Paint pass for the full rendering of the content.
	 */
	public static final int PAINT_SLOW = 1002;

	/**
	 * Paint pass for short lived overlays (selection frames, handles), drawn last.
	 */
	public static final int PAINT_TRANSIENT = 1003;

	/**
	 * The mouse moved while a button is held.
	 */
	public static final int MOUSE_MOVE_DOWN = 1004;

	public int button;

	public char character;

	/**
	 * Only input dispatch stops at a consumed event. Paint passes reach every edget.
	 */
	private boolean consumed;

	public int count;

	/**
	 * The paint data (for example the repaint task) of a paint event.
	 */
	public Object data;

	public int deviceX;

	public int deviceY;

	/**
	 * The canvas the event occurred on.
	 */
	public transient EdgetCanvas editor;

	/**
	 * Transient because neither the GC nor the canvas can be serialized.
	 */
	public transient GC gc;

	public int keyCode;

	public int stateMask;

	/**
	 * The SWT event type or one of the paint and move constants of this class.
	 */
	public int type;

	/**
	 * Model coordinates narrowed from double to float.
	 */
	public float x;

	public float y;

	public EdgetEvent(EdgetCanvas source, int type) {
		super(source);
		// Same object as getSource(), but typed.
		this.editor = source;
		this.type = type;
	}

	/**
	 * Mark the event handled.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public boolean isControlDown() {
		return (stateMask & SWT.CTRL) != 0;
	}

	public boolean isPaintEvent() {
		return type == PAINT_FAST || type == PAINT_SLOW || type == PAINT_TRANSIENT;
	}

	/**
	 * @return <code>true</code> for a press or release of the context menu (right) button
	 */
	public boolean isPopupEvent() {
		// SWT numbers the right button 3.
		return (type == SWT.MouseDown || type == SWT.MouseUp) && button == 3;
	}

	public boolean isShiftDown() {
		return (stateMask & SWT.SHIFT) != 0;
	}

}
