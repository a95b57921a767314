/*
 * Base for overlays that take over a window's glass pane and later hand it back. overlay() records
 * the glass pane currently found for the context and its visibility, then activate() installs this
 * component and shows it. dispose() hides it and, only if it is still the current glass pane,
 * previousActivate() restores the predecessor. Overlays can stack: a predecessor that is itself a
 * GlassPaneComponent is re-activated, and a disposed one passes the call further down the chain.
 */
package de.obvara.swing.control;

import de.obvara.swing.common.SwingTools;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

public class GlassPaneComponent extends JComponent {

	private boolean disposed = false;

	private final Component context;

	private Component previousGlassPane;

	private boolean previousGlassPaneVisible;

	public GlassPaneComponent(Component context) {
		super();
		assert context != null;
		this.context = context;
		setBackground(this.context.getBackground());
		// Any hierarchy change of the context re-runs activate while this overlay is visible,
		// installing it again for the context.
		context.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if (isVisible()) {
					activate();
				}
			}
		});
	}

	protected void activate() {
		if (isDisposed()) {
			// A disposed overlay never installs itself again; it forwards to its predecessor
			// instead.
			previousActivate();
		} else {
			SwingTools.setGlassPane(getContext(), this);
			setVisible(true);
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
	}

	public void dispose() {
		if (disposed) {
			// Repeated calls return early, so the hide-and-restore steps run only once.
			return;
		}
		disposed = true;
		setVisible(false);
		Component current = SwingTools.findGlassPane(getContext());
		// If another overlay has since been put on top, the glass pane is left alone; that overlay
		// passes through this one when it is disposed.
		if (current == this) {
			previousActivate();
		}
	}

	protected final Component getContext() {
		return context;
	}

	public final Component getPreviousGlassPane() {
		return previousGlassPane;
	}

	public final boolean isDisposed() {
		return disposed;
	}

	protected final boolean isPreviousGlassPaneVisible() {
		return previousGlassPaneVisible;
	}

	public void overlay() {
		if (disposed) {
			return;
		}
		Component previous = SwingTools.findGlassPane(getContext());
		setPreviousGlassPane(previous);
		activate();
	}

	protected void previousActivate() {
		if (previousGlassPane != null) {
			// A disposed overlay in the chain is not restored; it hands over to the pane below it.
			if (previousGlassPane instanceof GlassPaneComponent) {
				((GlassPaneComponent) previousGlassPane).activate();
			} else {
				SwingTools.setGlassPane(getContext(), previousGlassPane);
				previousGlassPane.setVisible(previousGlassPaneVisible);
			}
		}
	}

	protected final void setPreviousGlassPane(Component previousGlassPane) {
		this.previousGlassPane = previousGlassPane;
		if (previousGlassPane != null) {
			// Visibility is captured at overlay time, so previousActivate can return the old pane
			// to the shown or hidden state it had.
			this.previousGlassPaneVisible = this.previousGlassPane.isVisible();
		}
	}

}
