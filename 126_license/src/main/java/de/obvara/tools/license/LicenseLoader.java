/*
 * Loads license definitions into a license repository once install runs after construction. The
 * repository is the license environment's root unless the setter replaces it before install. A
 * non-empty location string is resolved by the default scheme-based locator factory and walked
 * node by node; otherwise the path is handed to the file loader with the "licenses" argument. Each
 * found resource goes through basicLoadLocator, which adds its parsed licenses to the repository.
 */
package de.obvara.tools.license;

import de.obvara.tools.file.FileLoader;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorWalker;
import de.obvara.tools.locator.SchemeBasedLocatorFactory;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseLoader {
	private static final Logger Log = LoggerFactory
			.getLogger(LicenseLoader.class);

	private final FileLoader loader = new FileLoader() {
		@Override
		protected boolean basicLoadFile(File file, boolean readOnly, String path) {
			// Files whose names start with a dot are skipped; true is returned for skipped and
			// loaded files alike, since parse errors are logged in basicLoadLocator instead.
			if (file.getName().startsWith(".")) {
				Log.debug("ignore license file '{}'", file);
				return true;
			}
			FileLocator locator = new FileLocator(file);
			basicLoadLocator(locator);
			return true;
		}
	};

	private File path;

	private String location;

	private LicenseRepository licenseRepository;

	public LicenseLoader() {
		super();
		licenseRepository = LicenseEnvironment.get().getLicenseRepositoryRoot();
	}

	protected void basicLoadLocator(ILocator locator) {
		try {
			List<License> licenses = LicenseTools.loadLicense(locator);
			// Licenses go to whatever getLicenseRepository returns at call time, so a subclass
			// override of that getter redirects them.
			licenses.stream()
					.forEach(license -> getLicenseRepository().addLicense(license));
			Log.info("loaded {} licenses from '{}'", licenses.size(),
					locator.getPath());
		} catch (LicenseException e) {
			// A failing resource is only logged, so the walk or file scan goes on with the others.
			Log.error("error loading license '" + locator + "'", e);
		}

	}

	public LicenseRepository getLicenseRepository() {
		return licenseRepository;
	}

	protected FileLoader getLoader() {
		return loader;
	}

	public String getLocation() {
		return location;
	}

	public File getPath() {
		return path;
	}

	@PostConstruct
	public void install() {
		// A non-empty location wins over path; with neither set, install throws
		// IllegalArgumentException.
		if (!StringTools.isEmpty(getLocation())) {
			try {
				Log.info("loading licenses from '{}'", getLocation());
				ILocatorFactory factory = SchemeBasedLocatorFactory.createDefault();
				ILocator locator = factory.createLocator(getLocation());
				LocatorWalker walker = new LocatorWalker(locator);
				// An IOException from creating or walking the locator ends this load and is only
				// logged.
				walker.forEach(node -> basicLoadLocator(node.locator));
			} catch (IOException le) {
				Log.error("error loading license", le);
			}
		} else if (getPath() != null) {
			try {
				Log.info("loading licenses from '{}', 'licenses' directory",
						getPath());
				getLoader().load(getPath(), "licenses", false, false);
			} catch (IOException le) {
				Log.error("error loading license", le);
			}
		} else {
			throw new IllegalArgumentException("no license location defined");
		}
	}

	public void setLicenseRepository(LicenseRepository licenseRepository) {
		this.licenseRepository = licenseRepository;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPath(File path) {
		this.path = path;
	}

}
