/*
 * Shows each entered bridglet in its own JFrame, created from a preferences node chosen by the
 * subclass and titled from a message template plus the bridglet label. Subclasses may adjust the
 * frame and must build its content. The frame and the activity end together: the activity ending
 * disposes the frame, and closing the window cancels the activity.
 */
package de.obvara.cloudsuite.bridge.control.common.awt;

import de.obvara.cloudsuite.bridge.control.common.CloudSuiteBridglet;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.awt.AWTActivityHandler;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.preferences.PreferencesFactory;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public abstract class CloudSuiteBridgletHandler<B extends CloudSuiteBridglet> extends AWTActivityHandler {

	/**
	 * Show a frame for the bridglet, closed when the activity ends.
	 * 
	 */
	@Override
	protected <R> void basicActivityEnter(final IActivity<R> activity) {
		CloudSuiteBridglet bridglet = (CloudSuiteBridglet) activity;
		final JFrame frame = SwingTools.createDefaultFrame(PreferencesFactory.get().getMain().node(getPreferencesNodePath()));
		frame.setBackground(Color.WHITE);
		String titlePattern = PACKAGE.Msg.getPattern("CloudSuiteBridgletHandler.title");
		try {
			// The title pattern is first evaluated as a template with empty args. If evaluation
			// fails, the unevaluated pattern is kept, and in either case it is then formatted with
			// the bridglet label.
			titlePattern = (String) TemplateEvaluator.get().evaluate(titlePattern, Args.create());
		} catch (EvaluationException e) {
			PACKAGE.Log.warn(e.getLocalizedMessage());
		}

		frame.setTitle(PACKAGE.Msg.format(titlePattern, bridglet.getLabel()));
		configureFrame((B) bridglet, frame);
		createComponent((B) bridglet, frame);
		// However the activity ends, the frame is hidden and disposed.
		activity.addTaskCallback(new TaskCallbackAdapter<R>() {
			@Override
			protected void onFinally() {
				frame.setVisible(false);
				frame.dispose();
			}
		});
		frame.setVisible(true);
		boolean oldIsTopMost = frame.isAlwaysOnTop();
		// Always-on-top is switched on only around the focus request, to bring the new frame to
		// the front, and its previous value is restored afterwards.
		frame.setAlwaysOnTop(true);
		try {
			frame.requestFocus();
		} finally {
			frame.setAlwaysOnTop(oldIsTopMost);
		}

		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Cancelling ends the activity, which then disposes the frame through the callback
				// registered above.
				activity.cancel(false);
			}
		});
	}

	protected void configureFrame(B bridglet, JFrame frame) {
		// NOP
	}

	protected abstract void createComponent(B bridglet, JFrame frame);

	protected abstract String getPreferencesNodePath();

}
