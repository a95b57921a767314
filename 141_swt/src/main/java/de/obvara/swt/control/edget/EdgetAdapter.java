package de.obvara.swt.control.edget;

import org.eclipse.swt.SWT;

/**
 * An {@link IEdget} dispatching the events to one method per kind, all doing nothing here.
 */
public class EdgetAdapter implements IEdget {

	public EdgetAdapter() {
		super();
	}

	/**
	 * The EdgetEvent constants must differ from the SWT types listed, or the duplicate case labels
	 * would not compile.
	 */
	@Override
	public void handleEvent(EdgetEvent event) {
		switch (event.type) {
		case EdgetEvent.PAINT_FAST:
			onPaintFast(event);
			break;
		case EdgetEvent.PAINT_SLOW:
			onPaintSlow(event);
			break;
		case EdgetEvent.PAINT_TRANSIENT:
			onPaintTransient(event);
			break;
		case SWT.MouseDown:
			onMouseDown(event);
			break;
		case SWT.MouseUp:
			onMouseUp(event);
			break;
		case SWT.MouseMove:
			onMouseMove(event);
			break;
		case EdgetEvent.MOUSE_MOVE_DOWN:
			onMouseMoveDown(event);
			break;
		case SWT.MouseDoubleClick:
			onMouseDoubleClick(event);
			break;
		case SWT.MouseEnter:
			onMouseEnter(event);
			break;
		case SWT.MouseExit:
			onMouseExit(event);
			break;
		case SWT.KeyDown:
			onKeyDown(event);
			break;
		case SWT.KeyUp:
			onKeyUp(event);
			break;
		// Other types, for example SWT.Dispose, are ignored.
		default:
			break;
		}
	}

	/**
	 * The hooks do nothing and consume nothing. Subclasses override only what they handle and call
	 * consume() to stop dispatch.
	 */
	protected void onKeyDown(EdgetEvent event) {
	}

	protected void onKeyUp(EdgetEvent event) {
	}

	protected void onMouseDoubleClick(EdgetEvent event) {
	}

	protected void onMouseDown(EdgetEvent event) {
	}

	protected void onMouseEnter(EdgetEvent event) {
	}

	protected void onMouseExit(EdgetEvent event) {
	}

	protected void onMouseMove(EdgetEvent event) {
	}

	/**
	 * The mouse moved with a button held (a drag).
	 */
	protected void onMouseMoveDown(EdgetEvent event) {
	}

	protected void onMouseUp(EdgetEvent event) {
	}

	protected void onPaintFast(EdgetEvent event) {
	}

	protected void onPaintSlow(EdgetEvent event) {
	}

	protected void onPaintTransient(EdgetEvent event) {
	}

}
