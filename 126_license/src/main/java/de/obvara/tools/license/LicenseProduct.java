package de.obvara.tools.license;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IMetaInfoSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

/**
 * Represents a licensed product.
 * 
 * 
 */
public final class LicenseProduct implements IContextSupport, IElementConfigurable {

	/**
	 * Unavailable
	 */
	public final static String PRODUCT_ID_NA = "de.obvara.license.unavailable";

	/**
	 * A global product, valid for all products
	 */
	public final static String PRODUCT_ID_GLOBAL = "de.obvara.license.global";

	/**
	 * This is a NA product
	 */
	public final static LicenseProduct NA = new LicenseProduct(PRODUCT_ID_NA);

	/**
	 * Shared instance standing for every product; built through the private constructor, so it
	 * carries only an id and no context.
	 */
	public final static LicenseProduct GLOBAL = new LicenseProduct(
			PRODUCT_ID_GLOBAL);

	private Object context;
	private boolean main = false;

	private String id;
	private String name;
	private String version;

	/**
	 * The names of the accounts asked for through {@link #getAccount(String)}. Guarded by itself.
	 */
	private final Set<String> accountNames = new LinkedHashSet<>();

	/**
	 * Create a {@link LicenseProduct} with details from configuration
	 * 
	 */
	public LicenseProduct() {
	}

	/**
	 * Create an abstract {@link LicenseProduct} with the given id. This
	 * constructor should be used only on programmatically generated products.
	 * 
	 * @param id
	 */
	private LicenseProduct(String id) {
		super();
		this.id = id;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// A missing "main" attribute means false, and if main is already true this call then
		// throws from setMain.
		setMain(ElementTools.getBool(element, "main", false));
	}

	/**
	 * @return The account of this product for the license property <code>name</code>.
	 */
	public ILicenseAccount getAccount(String name) {
		synchronized (accountNames) {
			accountNames.add(name);
		}
		return LicenseEnvironment.get().getLicenseAccount(this, name);
	}

	/**
	 * @return The accounts asked for through {@link #getAccount(String)}, in that order.
	 */
	public List<ILicenseAccount> getAccounts() {
		synchronized (accountNames) {
			return accountNames.stream().map(name -> LicenseEnvironment.get().getLicenseAccount(this, name))
					.collect(Collectors.toList());
		}
	}

	@Override
	public Object getContext() {
		return context;
	}

	/**
	 * @return The unique uniform id of the product.
	 */
	public String getId() {
		// An IMetaInfoSupport context overrides the id field entirely, so setId has no effect once
		// such a context is set.
		if (context instanceof IMetaInfoSupport) {
			return ((IMetaInfoSupport) context).getMetaInfo("id");
		}
		return id;
	}

	/**
	 * @return The text to show for this product: its name, or its id if it has none.
	 */
	public String getLabel() {
		String name = getName();
		return name == null ? getId() : name;
	}

	/**
	 * @return The nice name of the product may only be used for display
	 *         purposes.
	 */
	public String getName() {
		if (context instanceof IMetaInfoSupport) {
			return ((IMetaInfoSupport) context).getMetaInfo("name");
		}
		return name;
	}

	/**
	 * @return the version of the product
	 */
	public String getVersion() {
		if (context instanceof IMetaInfoSupport) {
			return ((IMetaInfoSupport) context).getMetaInfo("version");
		}
		return version;
	}

	/**
	 * Install this product in the {@link LicenseEnvironment}.
	 */
	@PostConstruct
	public void install() {
		// Runs after injection, so the product registers itself with the global environment as
		// soon as it is constructed by a container.
		LicenseEnvironment.get().registerProduct(this);
	}

	/**
	 * Is this the main product for license checks?
	 * 
	 * @return
	 */
	public boolean isMain() {
		return main;
	}

	/**
	 * The context can be set only once; a second call with any value, even the same one, throws.
	 */
	public final void setContext(Object context) {
		if (this.context != null) {
			throw new IllegalStateException();
		}
		this.context = context;
	}

	/**
	 * Set the global id of the product
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Main may be turned on but never back off; setting false after true throws, while true to
	 * true is allowed.
	 */
	public void setMain(boolean main) {
		if (this.main && !main) {
			throw new IllegalStateException();
		}
		this.main = main;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "license product " + getId() + ", v." + getVersion();
	}
}
