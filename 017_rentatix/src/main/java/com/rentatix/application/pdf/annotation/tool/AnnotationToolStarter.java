package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.tool.ITool;
import com.rentatix.application.tool.ToolTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Starts the {@link AnnotationTool} in each application window as it starts (the windows' events
 * come through the application window event dispatcher, which exists before the application), so
 * that the PDF viewers of the window hand their mouse events to the annotation handlers.
 */
public class AnnotationToolStarter {

	private static final ILogger Log = LogTools.getLogger(AnnotationToolStarter.class);

	private final INotificationListener listenWindowStarted = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			// Events from sources that are not application windows are ignored.
			if (event.getSource() instanceof IApplicationWindow) {
				onApplicationWindowStarted((IApplicationWindow) event.getSource());
			}
		}
	};

	@PostConstruct
	public void install() {
		ApplicationTools.getApplicationWindowEventDispatcher().addNotificationListener(StartedEvent.ID,
				listenWindowStarted);
	}

	protected void onApplicationWindowStarted(IApplicationWindow applicationWindow) {
		try {
			ITool tool = ToolTools.createTool(AnnotationTool.class, applicationWindow);
			// When createTool gives null, the window gets no annotation tool.
			if (tool != null) {
				tool.start();
			}
		} catch (ObjectCreationException e) {
			// A failed creation only skips this window; windows started later still get their
			// tool.
			Log.log(Level.WARN, "annotation tool not created", e); //$NON-NLS-1$
		}
	}

	@PreDestroy
	protected void uninstall() {
		// The same listener instance that install added is removed.
		ApplicationTools.getApplicationWindowEventDispatcher().removeNotificationListener(StartedEvent.ID,
				listenWindowStarted);
	}
}
