/*
 * First wizard page: shows guidance and checks that the native Wintab interface reports at least
 * one device, becoming complete only then; on OK it switches on driver-data amending in the
 * minder.
 */
package de.obvara.pentablet.wintab.app.awt;

import de.obvara.pentablet.wintab.ConvertibleMinder;
import de.obvara.wintab.Wintab;
import de.obvara.wintab.WintabException;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class IntroductionPage extends AbstractConvertibleConfiguratorPage {

	private JLabel guidanceLabel;

	public IntroductionPage() {
		super();
		this.guidanceLabel = new JLabel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		add(guidanceLabel, constraints);
		updateComponents();
	}

	protected void updateComponents() {
		// Starts as true; a zero device count, a WintabException or a failed native link turns it
		// false and swaps in the error text, and the outcome is published once at the end.
		boolean complete = true;
		guidanceLabel.setText(PACKAGE.Msg.getString("IntroductionPage.guidanceLabel.text"));
		try {
			int nDevices = Wintab.getInterfaceInfoNDevices();
			if (nDevices == 0) {
				complete = false;
				guidanceLabel
						.setText(PACKAGE.Msg.getString("IntroductionPage.guidanceLabel.textError"));
			}
		} catch (UnsatisfiedLinkError | WintabException e) {
			// the native wintab library may be missing or fail to load
			PACKAGE.Log.severe(e.getLocalizedMessage(), e);
			complete = false;
			guidanceLabel.setText(PACKAGE.Msg.getString("IntroductionPage.guidanceLabel.textError"));
		}
		setComplete(complete);
	}

	@Override
	public void configureConvertibleMinder(ConvertibleMinder minder) {
		minder.setAmendDriverData(true);
	}
}
