/*
 * Runs a guided setup wizard for the convertible when a stored preference flag asks for it.
 * perform opens a frame with a card stack of three pages in the center and previous, next, OK and
 * cancel buttons at the bottom. Navigation and page completeness events both feed updateButtons,
 * which enables buttons according to the shown page. OK clears the flag and lets each page write
 * its result into the shared minder; OK and cancel both flush preferences and close the frame.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.pentablet.wintab.ConvertibleMinder;
import de.obvara.swing.common.SwingTools;
import de.obvara.swing.control.GlowButton;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

@BeanComponent(role = "application.welcome")
public class ConvertibleConfigurator implements IFunctor<Void> {

	private static final String PREF_GUIDEDCONFIGURATION = "guidedConfiguration";

	private JPanel contentPanel;
	private CardLayout contentPanelLayout;
	private ConvertibleMinder convertibleMinder;
	private JFrame frame;
	private JButton nextButton;
	private JButton okButton;
	private List<AbstractConvertibleConfiguratorPage> pages;
	private IPreferences preferences;
	private JButton previousButton;

	/**
	 * The minder is looked up under the same bean name that WintabIdPage uses for detection; pages
	 * stay empty until startGuidedConfiguration runs.
	 */
	public ConvertibleConfigurator() {
		super();
		this.convertibleMinder = BeanContainer.get()
				.lookupBean("convertibleMinder", ConvertibleMinder.class);
		this.pages = new ArrayList<>();
	}

	protected void createButtonPanel(JFrame frame) {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

		previousButton = new GlowButton();
		previousButton.setIcon(SwingTools.getIcon("icons/previous", getClass(), null));
		previousButton.addActionListener((e) -> handlePrevious());
		buttonPanel.add(previousButton);

		nextButton = new GlowButton();
		nextButton.setIcon(SwingTools.getIcon("icons/next", getClass(), null));
		nextButton.addActionListener((e) -> handleNext());
		buttonPanel.add(nextButton);

		okButton = new GlowButton();
		okButton.setIcon(SwingTools.getIcon("icons/ok", getClass(), null));
		okButton.addActionListener((e) -> handleOk());
		buttonPanel.add(okButton);

		JButton cancelButton = new GlowButton();
		cancelButton.setIcon(SwingTools.getIcon("icons/cancel", getClass(), null));
		cancelButton.addActionListener((e) -> handleCancel());
		buttonPanel.add(cancelButton);

		frame.add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void createContentPanel(JFrame frame) {
		contentPanel = new JPanel();
		contentPanelLayout = new CardLayout();
		contentPanel.setLayout(contentPanelLayout);
		frame.add(contentPanel, BorderLayout.CENTER);
	}

	protected void handleCancel() {
		int answer = RequestConfirmation.requestYesNo(null, //
				PACKAGE.Msg.getMessage("ConvertibleConfigurator.title"), //$NON-NLS-1$
				PACKAGE.Msg.getMessage("ConvertibleConfigurator.restartPrompt"), //$NON-NLS-1$
				RequestConfirmation.OPTION_NO);
		// Answering yes leaves the flag as it was, so a later perform opens the wizard again.
		if (answer == RequestConfirmation.OPTION_NO) {
			// we set to false to prevent repeated call on restart
			preferences.put(PREF_GUIDEDCONFIGURATION, false);
		}
		handleFinally();
	}

	/**
	 * Preferences are flushed before closing; a backing-store failure is logged and acknowledged,
	 * but the frame is disposed either way.
	 */
	protected void handleFinally() {
		try {
			PreferencesFactory.get().getRoot().flush();
		} catch (BackingStoreException e) {
			PACKAGE.Log.severe(e.getMessage(), e);
			RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
					PACKAGE.Msg.getMessage("ConvertibleConfiguration.errorStoringPreferences"), 30);
		}
		frame.dispose();
	}

	protected void handleNext() {
		// CardLayout wraps from the last card to the first, which is why updateButtons disables
		// next on the last page.
		contentPanelLayout.next(contentPanel);
		updateButtons();
	}

	protected void handleOk() {
		// Pages are applied in list order: first driver-data amending, then the Wintab id, then
		// the monitor id.
		preferences.put(PREF_GUIDEDCONFIGURATION, false);
		for (AbstractConvertibleConfiguratorPage page : pages) {
			page.configureConvertibleMinder(convertibleMinder);
		}
		handleFinally();
	}

	protected void handlePrevious() {
		contentPanelLayout.previous(contentPanel);
		updateButtons();
	}

	@Override
	public Void perform(IFunctorCall call) throws FunctorException {
		this.preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.pentablet") //$NON-NLS-1$
				.node("de.obvara.prefs.pentablet.wintab").node("convertible"); //$NON-NLS-1$ //$NON-NLS-2$
		// The wizard opens only when the flag under the pentablet, wintab, convertible node is
		// true; otherwise perform returns without any UI.
		if (preferences.getBoolean(PREF_GUIDEDCONFIGURATION)) {
			startGuidedConfiguration();
		}
		return null;
	}

	protected void startGuidedConfiguration() {
		frame = SwingTools.createDefaultFrame(null);
		frame.setLayout(new BorderLayout());
		createContentPanel(frame);
		createButtonPanel(frame);
		pages.add(new IntroductionPage());
		pages.add(new WintabIdPage());
		pages.add(new MonitorIdPage());
		// Listeners are attached after the pages are built, so completeness set in a page
		// constructor, such as IntroductionPage's, fires unheard; the updateButtons call below
		// covers that.
		for (AbstractConvertibleConfiguratorPage page : pages) {
			page.addPropertyChangeListener(AbstractConvertibleConfiguratorPage.PROP_COMPLETE,
					(e) -> updateButtons());
			contentPanel.add(page);
		}
		updateButtons();
		frame.setVisible(true);
	}

	/**
	 * Relies on CardLayout keeping only the current card visible, so isVisible identifies the
	 * shown page; pages must not be empty.
	 */
	protected void updateButtons() {
		AbstractConvertibleConfiguratorPage firstPage = pages.get(0);
		previousButton.setEnabled(!firstPage.isVisible());

		boolean allComplete = true;
		AbstractConvertibleConfiguratorPage lastPage = pages.get(pages.size() - 1);
		// When the last page shows, the loop is skipped and OK depends on the last page alone;
		// reaching it took next on each earlier page, which needed that page complete at the time.
		if (lastPage.isVisible()) {
			nextButton.setEnabled(false);
		} else {
			// Example: on the Wintab page with the introduction complete and no id yet, next is
			// disabled and allComplete ends false, so OK stays off.
			for (int i = 0; i < pages.size() - 1; i++) {
				AbstractConvertibleConfiguratorPage page = pages.get(i);
				boolean complete = page.isComplete();
				allComplete &= complete;
				if (page.isVisible()) {
					nextButton.setEnabled(complete);
				}
			}
		}

		boolean okEnabled = allComplete & lastPage.isComplete();
		okButton.setEnabled(okEnabled);
	}
}
