/*
 * Decides whether placeholder certificates are shown, and spots placeholder certificates by their
 * issuer name. On container startup, install calls preferencesRestore, which wraps the lazily
 * created preferences node as arguments and passes them to configure. configure reads the flag and
 * falls back to the current field value when the argument gives none. preferencesStore does
 * nothing, so a value set through the setter is not written back to the preferences.
 */
package de.obvara.security.smartcard.product.telesec.common;

import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesArgs;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.annotation.PostConstruct;

import javax.security.auth.x500.X500Principal;

/**
 * Provides telesec specific configuration aspects.
 */
@SingletonProvider
public class TelesecEnvironment implements IPreferencesSupport, IPreferencesSyncher {
	public final static String ARG_SHOWPLACEHOLDER = "showPlaceholder";

	private final static String PREF_SHOWPLACEHOLDER = "showPlaceholder";

	static public TelesecEnvironment get() {
		return ServiceLocator.get().get(TelesecEnvironment.class);
	}

	private boolean showPlaceholderCertificate = false;

	private IPreferences preferences;

	public void configure(IArgs args) {
		setShowPlaceholderCertificate(ArgTools.getBoolStrict(args, ARG_SHOWPLACEHOLDER,
				isShowPlaceholderCertificate()));
	}

	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		// The DEFAULT-restricted view gets the default values, so the flag reads false until a
		// stored value overrides it.
		IPreferences defaultPreferences = result.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	@Override
	final public IPreferences getPreferences() {
		// The node is built on the first call and reused after that, so preferencesInit runs once
		// per instance.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.smartcard/product/telesec";
	}

	/**
	 * Perform application startup aspects after configuration.
	 * <p>
	 * This method is called by the IoC container upon context startup.
	 */
	@PostConstruct
	public void install() {
		preferencesRestore();
	}

	public boolean isPlaceholderCertificate(CardHolderCertificate cert) {
		if (cert == null) {
			return false;
		}
		X500Principal principal = cert.getIssuerX500Principal();
		if (principal != null) {
			// The check ignores case: an issuer such as "CN=NKS CA 3" becomes "cn=nks ca 3" and
			// matches.
			String name = principal.toString().toLowerCase();
			return (name.indexOf("tks ca") >= 0) || (name.indexOf("nks ca") >= 0);
		}
		return false;
	}

	public boolean isShowCertificate(CardHolderCertificate certificate) {
		// A null certificate is not a placeholder and so counts as shown.
		return showPlaceholderCertificate || !isPlaceholderCertificate(certificate);
	}

	public boolean isShowPlaceholderCertificate() {
		return showPlaceholderCertificate;
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_SHOWPLACEHOLDER, false);
	}

	public void preferencesRestore() {
		configure(new PreferencesArgs(getPreferences()));
	}

	public void preferencesStore() {
	}

	public void setShowPlaceholderCertificate(boolean showPlaceholder) {
		this.showPlaceholderCertificate = showPlaceholder;
	}

}
