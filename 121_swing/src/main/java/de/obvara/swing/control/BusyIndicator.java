/*
 * Shows a busy overlay over a window's root pane. The overlay has a translucent white layer that
 * fades in, a spinning circle, a centred message and an optional progress bar. The static
 * showMessage and showProgress find the root pane of a component and, on first use, create one
 * indicator for it, overlay it and keep it in the active map. Later calls for any component in the
 * same window therefore update that same instance, and dispose(Component) tears it down and
 * forgets it. While the indicator is in the component tree, a daemon executor repaints it at a
 * fixed delay, and each repaint raises the background alpha.
 */
package de.obvara.swing.control;

import de.obvara.swing.common.SwingTools;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.lang.LangTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

/**
 * A "busy" control for a root pane.
 * 
 */
public class BusyIndicator extends GlassPaneComponent {

	/**
	 * Milliseconds between the end of one scheduled repaint and the next; read through getDelay so
	 * subclasses can change the pace.
	 */
	private static final int DELAY = 100;

	/**
	 * Milliseconds before the first scheduled repaint after start(); read through getInitialDelay.
	 */
	private static final int INITIAL_DELAY = 200;

	private static Color defaultColor;

	/**
	 * One indicator per root pane container, keyed by the container object; showMessage and
	 * showProgress fill it and only dispose(Component) removes entries.
	 */
	private static final Map<Object, BusyIndicator> active = new HashMap<Object, BusyIndicator>();

	public static void dispose(Component context) {
		// If the component has no root pane the key is null; HashMap simply returns null for it,
		// so nothing happens.
		Object key = SwingTools.findRootPane(context);
		BusyIndicator busyIndicator = active.get(key);
		if (busyIndicator != null) {
			// The indicator hands the glass pane back to the one it replaced, provided it is still
			// the current glass pane.
			busyIndicator.dispose();
			active.remove(key);
		}
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

	public static void setDefaultColor(Color defaultColor) {
		BusyIndicator.defaultColor = defaultColor;
		SpinningCircle.setDefaultColor(defaultColor);
	}

	public static void showMessage(Component context, String message) {
		RootPaneContainer rootPane = SwingTools.findRootPane(context);
		// Without a root pane there is nowhere to overlay, so the call is silently ignored.
		if (rootPane == null) {
			return;
		}
		Object key = rootPane;
		BusyIndicator busyIndicator = active.get(key);
		if (busyIndicator == null) {
			busyIndicator = new BusyIndicator(context);
			active.put(key, busyIndicator);
			// overlay() runs only when the indicator is first created: it records the current
			// glass pane and its visibility for later restoring, then installs this indicator.
			busyIndicator.overlay();
		}
		busyIndicator.setMessage(message);
	}

	public static void showProgress(Component context, String progressBarMessage,
			int value, int extent, int min, int max) {
		RootPaneContainer rootPane = SwingTools.findRootPane(context);
		if (rootPane == null) {
			return;
		}
		Object key = rootPane;
		BusyIndicator busyIndicator = active.get(key);
		if (busyIndicator == null) {
			busyIndicator = new BusyIndicator(context);
			active.put(key, busyIndicator);
			busyIndicator.overlay();
		}
		// Repeated calls reuse the same model, so a long task can report progress step by step;
		// value 3, extent 0, min 0, max 10 shows 30 percent.
		busyIndicator.setProgressBarModel(progressBarMessage, value, extent, min,
				max);
	}

	/**
	 * An empty listener: registering any mouse listener makes this component receive mouse events,
	 * so clicks on the overlay stop here instead of reaching the components beneath. It is added
	 * in start() and removed in stop().
	 */
	private final MouseListener dummy = new MouseAdapter() {
	};

	private String message;

	/**
	 * One daemon thread per indicator drives the repaints. Once stop() shuts it down, the next
	 * start() creates a new one.
	 */
	private ScheduledExecutorService busyExecutor = Executors
			.newSingleThreadScheduledExecutor(ThreadTools
					.newThreadFactoryDaemon(BusyIndicator.class.getSimpleName()));

	/**
	 * Alpha of the white background; it starts at 50, paintComponent raises it up to 240, and it
	 * is not reset when the indicator is stopped and started again.
	 */
	private int alphaBackground = 50;

	private SpinningCircle cSpinningCircle;

	private JLabel cMessage;

	private JProgressBar progressBar;

	private String progressBarMessage;

	/**
	 * Null until the first setProgressBarModel call; while it is null, updateView hides the
	 * progress bar.
	 */
	private BoundedRangeModel progressBarModel;

	public BusyIndicator(Component context) {
		super(context);
		init();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Repainting begins only once the component is attached to the tree and ends in
		// removeNotify, so the executor runs only while the indicator can be displayed.
		start();
	}

	protected int getDelay() {
		return DELAY;
	}

	protected int getInitialDelay() {
		return INITIAL_DELAY;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return Returns the progressBarModel.
	 */
	public BoundedRangeModel getProgressBarModel() {
		return progressBarModel;
	}

	/**
	 * Builds a three-row grid: the spinner centred at its preferred size in row 0, the message
	 * label filling the free space in row 1, and the progress bar in row 2 taking no extra height.
	 */
	protected void init() {
		setOpaque(false);
		setLayout(new GridBagLayout());
		cSpinningCircle = new SpinningCircle();
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(cSpinningCircle, gbc);
		cMessage = new JLabel();
		cMessage.setHorizontalAlignment(SwingConstants.CENTER);
		cMessage.setVerticalAlignment(SwingConstants.CENTER);
		Font f = new Font("sanserif", Font.BOLD, 12);
		cMessage.setFont(f);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(cMessage, gbc);
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		add(progressBar, gbc);
		// Sets the initial label text and hides the progress bar, since no model exists yet; this
		// also turns the still-null message into an empty string.
		updateView();
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		Graphics2D g2 = ((Graphics2D) g);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// fade in the background with every repaint
		if (alphaBackground < 240) {
			// Starting at 50 and rising in steps of 10, the alpha reaches 240 after 19 repaints,
			// roughly two seconds at the 100 ms delay, and then stays there.
			alphaBackground = alphaBackground + 10;
		}
		// Only the translucent background is drawn here; the spinner, label and progress bar are
		// painted over it as children.
		g2.setColor(new Color(255, 255, 255, alphaBackground));
		g2.fillRect(0, 0, width, height);
	}

	protected void paintMessage(Graphics2D g2, int width, int height) {
		Font f = new Font("sanserif", Font.BOLD, 12);
		g2.setFont(f);
		int strWidth = g2.getFontMetrics().stringWidth(message);
		if (strWidth <= width - 20) {
			int x = (width - strWidth) / 2;
			int y = height - (height / 4);
			g2.setColor(new Color(255, 255, 255, 200));
			g2.fillRect(x - 10, y - g2.getFontMetrics().getHeight(), strWidth + 20, g2
					.getFontMetrics().getHeight() + 20);
			g2.setColor(new Color(0, 0, 0));
			g2.drawString(message, x, y);
		} else {
			List<TextLayout> lines = new ArrayList<TextLayout>();
			int totalHeight = 0;
			String[] strs = message.split("\\n");
			float leading = 0;
			for (int i = 0; i < strs.length; i++) {
				if ((strs[i].length() == 0)) {
					totalHeight = (int) (totalHeight + leading);
				} else {
					AttributedString attributedText = new AttributedString(strs[i]);
					attributedText.addAttribute(TextAttribute.FONT, f);
					AttributedCharacterIterator aci = attributedText.getIterator();
					LineBreakMeasurer lbm = new LineBreakMeasurer(aci, g2
							.getFontRenderContext());
					while (lbm.getPosition() < strs[i].length()) {
						TextLayout textLayout = lbm.nextLayout(width - 20);
						lines.add(textLayout);
						leading = textLayout.getDescent() + textLayout.getLeading()
								+ textLayout.getAscent();
						totalHeight = (int) (totalHeight + leading);
					}
				}
			}
			int y = height - totalHeight;
			Iterator<TextLayout> iter = lines.iterator();
			while (iter.hasNext()) {
				TextLayout next = iter.next();
				g2.setColor(new Color(255, 255, 255, 200));
				g2.fillRect(0, y, getWidth(), (int) (next.getAscent() + next
						.getDescent() + next.getLeading()));
				g2.setColor(new Color(0, 0, 0));
				int baseline = (int) (y + next.getAscent());
				next.draw(g2, (width - next.getAdvance()) / 2, baseline);
				y = (int) (baseline + (next.getDescent() + next.getLeading()));
			}
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Shutting the executor down ends the repaint thread; start() builds a new one if the
		// component is added again.
		stop();
	}

	public void setMessage(String message) {
		// Setting the same text again returns early and skips rebuilding the label.
		if (LangTools.equals(this.message, message))
			return;
		this.message = message;
		updateView();
	}

	public void setProgressBarModel(String message, int value, int extent, int min,
			int max) {
		// The text appears inside the bar because init turned on string painting.
		progressBarMessage = message;
		if (progressBarModel == null) {
			progressBarModel = new DefaultBoundedRangeModel();
		}
		// DefaultBoundedRangeModel coerces inconsistent input: with min 0, max 100 and value 150
		// it raises max to 150, and an extent reaching past max is cut down. The current
		// valueIsAdjusting flag is passed on unchanged.
		progressBarModel.setRangeProperties(value, extent, min, max, progressBarModel
				.getValueIsAdjusting());
		updateView();
	}

	protected void start() {
		addMouseListener(dummy);
		// The executor created with the field serves the first start; after stop() has shut it
		// down a new one is needed, because a shut-down executor rejects new tasks.
		if (busyExecutor == null || busyExecutor.isShutdown()) {
			busyExecutor = Executors.newSingleThreadScheduledExecutor(ThreadTools
					.newThreadFactoryDaemon(BusyIndicator.class.getSimpleName()));
		}
		// Runs on the daemon thread; repaint() only queues a paint request, which Swing allows
		// from any thread, and the isShowing check skips requests while the component is not on
		// screen.
		busyExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					repaint();
				}
			}
		}, getInitialDelay(), getDelay(), TimeUnit.MILLISECONDS);
	}

	protected void stop() {
		if (busyExecutor != null) {
			// shutdownNow cancels the periodic task; the field keeps the dead executor until
			// start() replaces it.
			busyExecutor.shutdownNow();
		}
		removeMouseListener(dummy);
	}

	protected void updateView() {
		if (cMessage != null) {
			// A null message is stored as an empty string, so getMessage returns "" rather than
			// null after any view update.
			if (message == null) {
				message = ""; //$NON-NLS-1$
			}
			// Wrapping the text in HTML lets the JLabel centre it and break lines, with each
			// newline turned into a <br> tag.
			String text = "<html><p align=center>"
					+ message.replace("\n", "<br>") + "</p><html>";
			cMessage.setText(text);
		}
		if (progressBarModel == null) {
			// With no model the bar is hidden and detached; once a model exists the bar shows it
			// together with the progress text.
			progressBar.setVisible(false);
			progressBar.setModel(null);
		} else {
			progressBar.setString(progressBarMessage);
			progressBar.setModel(progressBarModel);
			progressBar.setVisible(true);
		}
	}

}
