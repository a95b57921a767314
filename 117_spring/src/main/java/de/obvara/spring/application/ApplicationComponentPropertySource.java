package de.obvara.spring.application;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.application.ApplicationComponentTools;

import org.springframework.core.env.EnumerablePropertySource;

/**
 * Tool creating a Spring property source holding the {@link ApplicationComponent}
 * information.
 * 
 */
public class ApplicationComponentPropertySource extends
		EnumerablePropertySource<String> {

	/**
	 * Names are built once from getName(), so each is the source name plus a dot and a field, e.g.
	 * source "app" gives "app.label".
	 */
	private final String[] fields = new String[] { getName() + ".label", //$NON-NLS-1$
			getName() + ".name", //$NON-NLS-1$
			getName() + ".family", //$NON-NLS-1$
			getName() + ".timestamp", //$NON-NLS-1$
			getName() + ".build", //$NON-NLS-1$
			getName() + ".version", //$NON-NLS-1$
			getName() + ".major", //$NON-NLS-1$
			getName() + ".micro", //$NON-NLS-1$
			getName() + ".minor" //$NON-NLS-1$
	};

	public ApplicationComponentPropertySource(String name) {
		super(name);
	}

	@Override
	public Object getProperty(String name) {
		// think - maybe we could cache this locally ?
		if (!name.startsWith(getName()) || name.length() == getName().length()) {
			return null;
		}
		// Skips the source name and the separating dot; any character at that position is dropped,
		// not only a dot.
		String field = name.substring(getName().length() + 1);
		try {
			// Values are read on every call from the current ApplicationComponent; an unknown
			// field or failing lookup yields null instead of an exception.
			return ApplicationComponentTools.getValue(ApplicationComponent.get(), field);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String[] getPropertyNames() {
		return fields;
	}

}
