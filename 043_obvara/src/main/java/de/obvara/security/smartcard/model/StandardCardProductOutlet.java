/*
 * Keeps no state of its own: factories live in the global BeanContainer under the factory role and
 * are registered and removed by their id. Listing asks the container for every bean of that role
 * and returns them as an array.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

public class StandardCardProductOutlet implements ICardProductOutlet {

	@Override
	public ICardProductFactory[] getCardProductFactories() {
		List<ICardProductFactory> products = BeanContainer.get()
				.lookupBeans(ICardProductFactory.BEAN_ROLE_CARDPRODUCTFACTORY,
						ICardProductFactory.class);
		return products.toArray(new ICardProductFactory[products.size()]);
	}

	@Override
	public void registerCardProductFactory(ICardProductFactory product) {
		BeanContainer.get().registerBean(product.getId(), ICardProductFactory.BEAN_ROLE_CARDPRODUCTFACTORY, product);
	}

	@Override
	public void unregisterCardProductFactory(ICardProductFactory product) {
		// Removal goes by id only, so it removes whatever bean is registered under that id.
		BeanContainer.get().unregisterBean(product.getId());
	}

}
