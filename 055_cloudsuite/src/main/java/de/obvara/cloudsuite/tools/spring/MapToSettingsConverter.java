/*
 * Spring converter that splits a flat map of path keys into the meta and values trees of a
 * Settings, routing each entry by its value type and key.
 */
package de.obvara.cloudsuite.tools.spring;

import de.obvara.cloudsuite.gears.core.service.common.impl.SettingsGroup;
import de.obvara.cloudsuite.tools.common.Settings;
import de.obvara.cloudsuite.tools.common.SettingsMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;

import java.util.Map;
import java.util.Set;

import org.springframework.core.convert.converter.Converter;

public class MapToSettingsConverter implements Converter<Map<String, Object>, Settings> {

	public MapToSettingsConverter() {

	}

	@Override
	public Settings convert(Map<String, Object> value) {
		Settings result = new Settings();
		// Both trees start empty so the per-entry convert can write paths into them; any still
		// empty at the end are set to null.
		result.setMeta(Args.create());
		result.setValues(Args.create());

		Set<Map.Entry<String, Object>> entrySet = value.entrySet();
		for (Map.Entry definition : entrySet) {
			convert(result, definition);
		}

		if (result.getMeta().size() == 0) {
			result.setMeta(null);
		}
		if (result.getValues().size() == 0) {
			result.setValues(null);
		}

		return result;
	}

	protected void convert(Settings result, Map.Entry<String, Object> definition) {
		String key = definition.getKey();
		Object value = definition.getValue();

		// A SettingsGroup puts its values at the key and, only when not editable, adds editable
		// false under key._meta.editable in meta.
		if (value instanceof SettingsGroup) {
			SettingsGroup sg = (SettingsGroup) value;
			if (!sg.isEditable()) {
				ArgTools.putPath(result.getMeta(), key + "._meta.editable", false);
			}
			ArgTools.putPath(result.getValues(), key, sg.getValues());
		} else if (value instanceof SettingsMeta) {
			SettingsMeta sm = (SettingsMeta) value;
			// A SettingsMeta under a key like db._meta is stored as is; under db it goes to
			// db._meta.
			if (key.endsWith("_meta")) {
				ArgTools.putPath(result.getMeta(), key, value);
			} else {
				ArgTools.putPath(result.getMeta(), key + "._meta", sm);
			}
		} else if (key.contains("_meta.")) {
			ArgTools.putPath(result.getMeta(), key, value);
		} else {
			ArgTools.putPath(result.getValues(), key, value);
		}
	}
}
