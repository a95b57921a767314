/*
 * Base factory for services whose getResultType reports IService for every type argument, through
 * a raw-type cast.
 */
package de.obvara.service.common;

import de.obvara.service.api.IService;
import de.obvara.tools.factory.CommonInstantiatingFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonServiceFactory<T extends IService> extends
		CommonInstantiatingFactory<T> {

	protected CommonServiceFactory() {
		super();
	}

	public Class<T> getResultType() {
		return (Class<T>) (Class) IService.class;
	}
}
