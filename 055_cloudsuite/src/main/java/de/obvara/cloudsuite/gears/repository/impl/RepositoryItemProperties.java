/*
 * Free-form key/value properties of one item, kept in an IArgs. Jackson's any-setter collects
 * every JSON key not mapped elsewhere into that args, and the any-getter writes the entries back
 * out as top-level keys. Only setProperty persists, through the owning item's DAO.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

import java.io.IOException;
import java.util.Map;

public class RepositoryItemProperties {

	@JsonIgnore
	private RepositoryItem item;

	@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs properties = Args.create();

	@JsonAnySetter
	public void basicSetProperty(String name, Object value) {
		properties.put(name, value);
	}

	protected void changed() throws IOException {
		// Needs item to be set; writes all properties at once.
		getItem().getRepositoryDao().writeItemProperties(this);
	}

	public RepositoryItem getItem() {
		return item;
	}

	public IArgs getProperties() {
		return properties;
	}

	@JsonAnyGetter
	public Map getPropertiesJson() {
		// Gives Jackson a map view of the args to write as top-level keys.
		return ArgTools.toMap(properties);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setItem(RepositoryItem item) {
		this.item = item;
	}

	/**
	 * Replaces the args object without persisting it; references obtained earlier from
	 * getProperties still point to the old one.
	 */
	public void setProperties(IArgs properties) {
		this.properties = properties;
	}

	public void setProperty(String name, String value) throws IOException {
		// Stores the value, then writes all properties.
		basicSetProperty(name, value);
		changed();
	}

}
