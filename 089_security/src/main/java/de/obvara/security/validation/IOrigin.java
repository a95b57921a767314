package de.obvara.security.validation;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Describes the origin of a piece of data inside of a {@link ValidationTarget}.
 * <p>
 * Origins are the data we {@link IValidator}s want to collect, so we can later
 * check wheter the data was collected and whether it was valid.
 * <p>
 * There are several types of origins, see {@link ParametersOrigin},
 * {@link URLOrigin}, {@link EmbeddedOrigin} , {@link CacheOrigin},
 * {@link UndefinedOrigin}.
 */
public interface IOrigin extends IPresentationSupport {

	/**
	 * Tells whether the data came from outside the signature; Origin answers true and only
	 * EmbeddedOrigin overrides it to false.
	 */
	public boolean isExternal();
}
