/*
 * Opens a Swing frame for viewer processors once they start, and ties the frame's lifetime to the
 * viewer. processorStarted asks the processor for an IComponentProvider and an ICanvasSupport
 * adapter, and each adapter found leads to an openWindow variant. That variant gets a titled,
 * sized frame from createWindow, puts a vertical toolbar strip at the north and the content in the
 * center, then shows it. createWindow calls connectWindow, so closing the frame stops the viewer
 * and a stopped viewer disposes the frame. Any exception while opening is logged, shown in a
 * dialog, and ends with the processor being stopped.
 */
package de.obvara.cloudsuite.document;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.ActivatedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.ui.IComponentProvider;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.rendering.ICanvasSupport;
import de.obvara.viewer.ui.swing.IToolbarFactory;
import de.obvara.viewer.ui.swing.ScrolledCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * A provider for a viewer window.
 * 
 */
@BeanComponent(role = "container.lifecycle")
public class ViewerWindowProvider extends ProcessorWatchdog implements IStartStop {

	/**
	 * Shared fallback that basicCreateToolbar uses when the viewer offers no IToolbarFactory
	 * adapter of its own.
	 */
	private static final IToolbarFactory DEFAULT_TOOLBAR_FACTORY = new DefaultToolbarFactory();

	public ViewerWindowProvider() {
		super(Outlet.get());
	}

	public ViewerWindowProvider(boolean parallel) {
		super(Outlet.get(), parallel);
	}

	/**
	 * A factory supplied by the viewer wins over the default. Either way the toolbar passes
	 * through a fresh DefaultToolbarCustomizer before it is returned, so customizing applies to
	 * both sources.
	 */
	protected JToolBar basicCreateToolbar(IViewer<?, ?, ?> viewer) {
		IToolbarFactory toolbarFactory = AdapterTools.getAdapter(viewer,
				IToolbarFactory.class, null);
		if (toolbarFactory == null) {
			toolbarFactory = DEFAULT_TOOLBAR_FACTORY;
		}
		JToolBar toolbar = toolbarFactory.createToolbar(viewer);
		new DefaultToolbarCustomizer().customizeToolbar(toolbar, viewer);
		return toolbar;
	}

	/**
	 * Links frame and viewer in both directions: viewer events drive the frame, and the frame's
	 * close button drives the viewer.
	 */
	protected void connectWindow(IViewer<?, ?, ?> viewer, final JFrame frame) {
		viewer.addNotificationListener(ActivatedEvent.ID,
				new INotificationListener<ActivatedEvent>() {
					@Override
					public void handleEvent(ActivatedEvent event) {
						// An iconified frame is restored before it is raised and focused, so
						// activating the viewer makes its window visible again.
						if (frame.getState() == JFrame.ICONIFIED) {
							frame.setState(JFrame.NORMAL);
						}
						frame.toFront();
						frame.requestFocus();
					}
				});
		// Disposing on the viewer's stop event frees the frame whatever caused the stop, whether
		// the close handler below or the error path in processorStarted.
		viewer.addNotificationListener(StoppedEvent.ID,
				new INotificationListener<StoppedEvent>() {
					@Override
					public void handleEvent(StoppedEvent event) {
						frame.dispose();
					}
				});
		// The frame never closes itself. A close request only calls viewer.stop(), and the frame
		// goes away through the StoppedEvent listener above.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				viewer.stop();
			}
		});
	}

	/**
	 * The title comes from a message template filled with the document locator's typed name.
	 * BorderLayout lets the openWindow variants place toolbars north and content in the center.
	 */
	protected JFrame createWindow(IViewer<?, ?, ?> viewer) {
		String typedName = viewer.getDocument().getLocator().getTypedName();
		JFrame frame = new JFrame(PACKAGE.Messages.getString(
				"DefaultToolbarCustomizer.Viewer.title", typedName));
		frame.setSize(getWindowWidth(), getWindowHeight());
		SwingTools.addEscHandler(frame);
		frame.getContentPane().setLayout(new BorderLayout());
		connectWindow(viewer, frame);
		return frame;
	}

	/**
	 * The default size is capped by the screen. On a 1366x768 screen the height is min(800, 768) =
	 * 768 and the width is min(600, 1366) = 600.
	 */
	protected int getWindowHeight() {
		return (int) Math.min(800d, Toolkit.getDefaultToolkit()
				.getScreenSize().getHeight());
	}

	protected int getWindowWidth() {
		return (int) Math.min(600d, Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth());
	}

	/**
	 * Logs the message with the exception at WARN and shows the same message in a dialog that has
	 * no parent frame.
	 */
	protected void handleException(String message, Exception e) {
		PACKAGE.Log.log(Level.WARN, message, e);
		JOptionPane.showMessageDialog(null, message,
				PACKAGE.Messages.getString("DefaultToolbarCustomizer.Error"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Canvas variant: the ScrolledCanvas is handed to the canvas support before the toolbar is
	 * built and before the first redraw.
	 */
	protected void openWindow(IViewer<?, ?, ?> viewer,
			ICanvasSupport canvasSupport) {
		JFrame window = createWindow(viewer);
		Container toolbars = new Container();
		toolbars.setLayout(new BoxLayout(toolbars, BoxLayout.PAGE_AXIS));
		window.getContentPane().add(toolbars, BorderLayout.NORTH);
		ScrolledCanvas canvas = new ScrolledCanvas();
		window.getContentPane().add(canvas, BorderLayout.CENTER);
		canvasSupport.setCanvas(canvas);
		JToolBar toolbar = basicCreateToolbar(viewer);
		if (toolbar != null) {
			toolbars.add(toolbar, BorderLayout.NORTH);
		}
		canvas.redraw();
		window.setVisible(true);
		// Only paged viewers get an initial zoom, set to fit the page after the frame has been
		// made visible.
		if (viewer instanceof IPagedViewer) {
			((IPagedViewer) viewer).setZoom(EnumZoom.FitPage);
		}
	}

	/**
	 * Component variant: the provider fills an empty BorderLayout container placed in the center.
	 * Unlike the canvas variant, it has no redraw or zoom step.
	 */
	protected void openWindow(IViewer<?, ?, ?> viewer,
			IComponentProvider<Container, ?> componentProvider) {
		JFrame window = createWindow(viewer);
		Container toolbars = new Container();
		toolbars.setLayout(new BoxLayout(toolbars, BoxLayout.PAGE_AXIS));
		window.getContentPane().add(toolbars, BorderLayout.NORTH);
		Container container = new Container();
		container.setLayout(new BorderLayout());
		window.getContentPane().add(container, BorderLayout.CENTER);
		componentProvider.createComponent(container);
		JToolBar toolbar = basicCreateToolbar(viewer);
		if (toolbar != null) {
			toolbars.add(toolbar, BorderLayout.NORTH);
		}
		window.setVisible(true);
	}

	/**
	 * The two adapter checks are independent, so a processor offering both adapters gets two
	 * windows and one offering neither gets none. Both casts assume the processor is an IViewer.
	 */
	protected void processorStarted(IProcessor processor) {
		try {
			IComponentProvider componentProvider = AdapterTools
					.getAdapter(processor, IComponentProvider.class, null);
			if (componentProvider != null) {
				openWindow((IViewer<?, ?, ?>) processor, componentProvider);
			}
			ICanvasSupport canvasSupport = AdapterTools.getAdapter(processor,
					ICanvasSupport.class, null);
			if (canvasSupport != null) {
				openWindow((IViewer<?, ?, ?>) processor, canvasSupport);
			}
		} catch (Exception e) {
			// A failure while opening is reported to the user and the processor is stopped.
			// Through connectWindow's listener, that also disposes a frame that was already
			// connected.
			handleException(PACKAGE.Messages.getString("ViewerWindowProvider.ViewError"), //$NON-NLS-1$
					e);
			processor.stop();
		}
	}

	/**
	 * A bean of role "container.lifecycle", started with the container. The windows are the
	 * document view of the bridge, whose container defines "headless"; in a container without it
	 * (the desktop shows documents in the view parts of its main window) the provider is not
	 * started.
	 */
	@Override
	public void start() {
		if (!InstrumentRegistry.get().isDefined("headless")) {
			return;
		}
		super.start();
	}

	/**
	 * Agrees to every stop request, whatever the given reasons.
	 */
	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		return true;
	}

	/**
	 * Only IViewer processors qualify, which matches the casts made in processorStarted.
	 */
	protected boolean supports(IProcessor processor) {
		return processor instanceof IViewer;
	}
}
