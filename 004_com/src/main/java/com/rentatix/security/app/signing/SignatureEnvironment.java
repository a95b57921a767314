package com.rentatix.security.app.signing;

import com.rentatix.security.device.common.signing.IStageSigner;
import com.rentatix.security.device.common.signing.IStageSignerFactory;
import com.rentatix.security.document.signing.IDocumentSigner;
import com.rentatix.security.document.signing.IDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.tools.collection.ArrayTools;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.tag.TagDeprecated;
import de.obvara.tools.tag.TagVisible;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * A place to share resources used by the signature operations.
 */
public class SignatureEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	public static final boolean DEFAULT_AUTO_SAVE_DOCUMENTS = false;

	public static final String DEFAULT_STATE_ICON_SIZE = EnumIconSize.XLARGE.getId();

	public static final String PREF_AUTO_SAVE_DOCUMENTS = "auto_save_document";

	public static final String PREF_STATE_ICON_SIZE = "state_icon_size";

	public static final String PREF_POLICY = "policy";

	public static final String INSTRUMENTNAME = "com.rentatix.security.app.signing.common";

	private static SignatureEnvironment ACTIVE;

	/**
	 * @return The active instance in the application.
	 */
	public static SignatureEnvironment get() {
		return ACTIVE;
	}

	private boolean autoSaveDocument;

	private EnumIconSize stateIconSize;

	private IPreferences preferences;

	private IStageSignerFactory[] digestSignerFactories;

	private IDocumentSignerFactory[] documentSignerFactories;

	public SignatureEnvironment() {
		// Each new instance becomes the shared one returned by get(); until one is constructed,
		// get() returns null.
		ACTIVE = this;
	}

	protected IPreferences createPreferences() {
		String nodeName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot().node(nodeName);
		// Defaults are written into the "DEFAULT" scope of the node, so reads fall back to them
		// when the user never set a value.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/**
	 * Get all factories for digest signers that are suggested for everyday use.
	 * 
	 * @return All factories for digest signers that are suggested for everyday
	 *         use
	 */
	public IStageSignerFactory[] getDigestSignerFactories() {
		// The filtered list is computed once and cached; factories registered later are not seen
		// by this instance.
		if (digestSignerFactories == null) {
			// retrieve the default factory providers that support the
			// application environment
			IFactory[] factories = ArrayTools.select(Outlet.get().lookupFactories(IStageSigner.class),
					new IBaseFunctor<Boolean>() {
						@Override
						public Boolean perform(Object... args) throws FunctorException {
							IFactory factory = (IFactory) args[0];
							// Keeps only factories of the right type that are visible at "basic"
							// and not deprecated.
							return (factory instanceof IStageSignerFactory)
									&& TagVisible.isVisibleAt(factory, "basic")
									&& !TagDeprecated.isDeprecated(factory);
						}
					}, IFactory.class);
			// Copies into a typed array because the selection is returned as IFactory[]; the
			// filter guarantees each cast succeeds. An empty lookup yields an empty array, never
			// null.
			digestSignerFactories = new IStageSignerFactory[factories.length];
			for (int i = 0; i < factories.length; i++) {
				digestSignerFactories[i] = (IStageSignerFactory) factories[i];
			}
		}
		return digestSignerFactories;
	}

	/**
	 * Get all factories for document signers that are suggested for everyday
	 * use.
	 * 
	 * @return All factories for document signers that are suggested for
	 *         everyday use
	 */
	public IDocumentSignerFactory[] getDocumentSignerFactories() {
		// Cached on first call like the digest signer list, with the same filter rules.
		if (documentSignerFactories == null) {
			// retrieve the default factory providers that support the
			// application environment
			IFactory[] factories = ArrayTools.select(Outlet.get().lookupFactories(IDocumentSigner.class),
					new IBaseFunctor<Boolean>() {
						@Override
						public Boolean perform(Object... args) throws FunctorException {
							IFactory factory = (IFactory) args[0];
							return (factory instanceof IDocumentSignerFactory)
									&& TagVisible.isVisibleAt(factory, "basic")
									&& !TagDeprecated.isDeprecated(factory);
						}
					}, IFactory.class);
			documentSignerFactories = new IDocumentSignerFactory[factories.length];
			for (int i = 0; i < factories.length; i++) {
				documentSignerFactories[i] = (IDocumentSignerFactory) factories[i];
			}
		}
		return documentSignerFactories;
	}

	/**
	 * Get all {@link IDocumentSignerFactory}s that support document.
	 * 
	 * @param document
	 *            The document to support
	 * @return All supporting factories
	 */
	public IDocumentSignerFactory[] getDocumentSignerFactories(IDocument document) {
		// Filters the cached list per call, so the result may be empty but is never null.
		List<IDocumentSignerFactory> result = new ArrayList<IDocumentSignerFactory>();
		for (IDocumentSignerFactory each : getDocumentSignerFactories()) {
			if (each.supports(document)) {
				result.add(each);
			}
		}
		return result.toArray(new IDocumentSignerFactory[result.size()]);
	}

	/**
	 * Get all {@link IDocumentSignerFactory}s that support document type.
	 * 
	 * @param documentType
	 *            The document type to support
	 * @return All supporting factories
	 */
	public IDocumentSignerFactory[] getDocumentSignerFactories(IDocumentType documentType) {
		List<IDocumentSignerFactory> result = new ArrayList<IDocumentSignerFactory>();
		for (IDocumentSignerFactory each : getDocumentSignerFactories()) {
			if (each.supports(documentType)) {
				result.add(each);
			}
		}
		return result.toArray(new IDocumentSignerFactory[result.size()]);
	}

	/**
	 * Get the active policy for a digital signature.
	 * <p>
	 * The active policy is stored in the preferences.
	 * </p>
	 * 
	 * @return The active {@link CommonPKIProfile}
	 */
	public CommonPKIProfile getPolicy() {
		String policyId = getPreferences().get(PREF_POLICY);
		// An id missing or unknown to the profile meta falls back to its default item.
		return CommonPKIProfile.META.getItemOrDefault(policyId);
	}

	public final IPreferences getPreferences() {
		// Created lazily so preferencesRestore can run before anything else touches the node, and
		// the defaults get written on first access.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.security.digsig";
	}

	public EnumIconSize getStateIconSize() {
		return stateIconSize;
	}

	@PostConstruct
	public void installInstance() {
		// Loads saved settings into the fields once the container has constructed the instance.
		preferencesRestore();
	}

	public boolean isAutoSaveDocument() {
		return autoSaveDocument;
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
		preferences.put(PREF_STATE_ICON_SIZE, DEFAULT_STATE_ICON_SIZE);
		// default to basic qes signature
		preferences.put(PREF_POLICY, CommonPKIProfile.QES_Basic.getId());
	}

	@Override
	public void preferencesRestore() {
		IPreferences preferences = getPreferences();
		// Only the auto save flag and icon size live in fields; the policy is read from the
		// preferences each time.
		autoSaveDocument = preferences.getBoolean(PREF_AUTO_SAVE_DOCUMENTS, DEFAULT_AUTO_SAVE_DOCUMENTS);
		String stateIconSize = preferences.get(PREF_STATE_ICON_SIZE, DEFAULT_STATE_ICON_SIZE);
		this.stateIconSize = EnumIconSize.META.getItem(stateIconSize);
	}

	@Override
	public void preferencesStore() {
		IPreferences preferences = getPreferences();
		preferences.putBoolean(PREF_AUTO_SAVE_DOCUMENTS, autoSaveDocument);
		// The policy is not written here because setPolicy already writes it directly.
		preferences.put(PREF_STATE_ICON_SIZE, stateIconSize.getId());
	}

	public void setAutoSaveDocument(boolean autoSaveDocument) {
		this.autoSaveDocument = autoSaveDocument;
	}

	public void setPolicy(CommonPKIProfile policy) {
		// Written straight to the preferences, unlike the other settings which wait for
		// preferencesStore.
		getPreferences().put(PREF_POLICY, policy.getId());
	}

	public void setStateIconSize(EnumIconSize stateIconSize) {
		this.stateIconSize = stateIconSize;
	}

	@PreDestroy
	public void uninstallInstance() {
		// Persists the field values on shutdown; changes made through the setters are otherwise
		// kept only in memory.
		preferencesStore();
	}

}
