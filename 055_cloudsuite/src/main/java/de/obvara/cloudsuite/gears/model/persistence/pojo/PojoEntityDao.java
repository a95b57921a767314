package de.obvara.cloudsuite.gears.model.persistence.pojo;

import de.obvara.cloudsuite.gears.model.entity.common.IEntity;
import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;
import de.obvara.cloudsuite.gears.model.persistence.common.KeyToStringConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dao for entity persistence in memory. This implementation needs a backing
 * structure in the form of a list of objects.
 * 
 * @param <T>
 *            The basic implementation type of the entity.
 */
abstract public class PojoEntityDao<T extends IEntity> extends CommonEntityDao<T> {

	/**
	 * Index by id; kept in step with items only through setItems.
	 */
	private Map<String, T> itemsById;

	private List<T> items;

	public PojoEntityDao() {
		itemsById = new HashMap<String, T>();
		items = new ArrayList<T>();
		// String keys match the map's String id keys, so lookups with numbers or other objects
		// still hit.
		setKeyConverter(new KeyToStringConverter());
	}

	public List<T> getItems() {
		return items;
	}

	public Map<String, T> getItemsById() {
		return itemsById;
	}

	@Override
	public T lookupItem(Object key) throws IOException {
		if (key == null) {
			return null;
		}
		// String.valueOf on the converted key handles converters that return non-strings; a
		// converter returning null yields "null" as the key.
		String lookupKey = String.valueOf(getKeyConverter().convert(key));
		return itemsById.get(lookupKey);
	}

	/**
	 * Takes the list by reference and adds each id to the existing map without clearing it, so ids
	 * from an earlier list remain; a later duplicate id wins.
	 */
	public void setItems(List<T> principals) {
		this.items = principals;
		principals.stream().forEach(principal -> this.itemsById.put(principal.getId(), principal));
	}

	/**
	 * Replaces the index only; items is left unchanged.
	 */
	public void setItemsById(Map<String, T> principals) {
		this.itemsById = principals;
	}

}
