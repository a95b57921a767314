package de.obvara.security.smartcard.cardterminal;

/**
 * The feature list 'application' of a card terminal; the list is read on initialize.
 */
public class FeatureListApplication extends CardTerminalApplicationAdapter
		implements IFeatureListApplication {

	@Override
	public String toString() {
		// Shows the list through FeatureList.toString, e.g. "feature list [06=42330006]".
		return "feature list " + getFeatureList(); //$NON-NLS-1$
	}
}
