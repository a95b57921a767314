package de.obvara.swt.paint;

import org.eclipse.swt.widgets.Event;

/**
 * The owner of a canvas painted by a {@link Repainter}: it creates the task describing a repaint
 * and learns how the repaint ended.
 */
public interface IRepaintClient {

	/**
	 * @return the task for the repaint requested by the paint <code>event</code>
	 */
	public RepaintTask createRepaintTask(Repainter repainter, Event event);

	/**
	 * A newer repaint replaced the task before it was finished.
	 */
	public void repaintCancelled(RepaintTask repaintTask);

	/**
	 * The slow pass threw; the back buffer is not marked valid, so the next paint renders again.
	 */
	public void repaintError(RepaintTask repaintTask, Throwable t);

	/**
	 * The slow pass completed into the back buffer.
	 */
	public void repaintFinished(RepaintTask repaintTask);

}
