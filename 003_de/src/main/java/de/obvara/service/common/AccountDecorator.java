/*
 * Deprecated decorator whose wrapped service adds nothing to DecoratedService, so decorate returns
 * the target wrapped with superclass behaviour only.
 */
package de.obvara.service.common;

import de.obvara.service.api.IService;

@Deprecated
public class AccountDecorator extends CommonDecorator {

	@Override
	protected IService createService(IService service) {
		return new AccountService(service);
	}

	protected class AccountService extends DecoratedService {

		public AccountService(IService service) {
			super(service);
		}

	}

}
