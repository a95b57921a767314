/*
 * Carries one document annotation for JSON exchange. Fixed string fields are left out when empty,
 * and any further JSON property lands in a properties map through @JsonAnySetter and is written
 * back flat through @JsonAnyGetter. Callbacks keyed by event name and a list of page appearances
 * travel with it, and both maps are created only on their first write.
 */
package de.obvara.document.aspect.type.annotation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.widget.model.ICallbackSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of an annotation in the document
 */
public class DtoAnnotationControl implements ICallbackSupport {

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String text;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String subject;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String modified;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String created;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String type;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String subType;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String name;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String content;

	/**
	 * All further properties are fetched through @JsonAnyGetter & @JsonAnySetter
	 */
	private Map<String, Object> properties;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Map<String, IMethodHandler> callbacks;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private List<DtoAnnotationAppearance> appearances = new ArrayList<>();

	public DtoAnnotationControl() {
	}

	public DtoAnnotationControl(String name) {
		setName(name);
	}

	public void addAppearance(DtoAnnotationAppearance appearance) {
		appearances.add(appearance);
	}

	public List<DtoAnnotationAppearance> getAppearances() {
		return appearances;
	}

	/**
	 * Returns null both when no callback was ever set and when the event name has none.
	 */
	@Override
	public IMethodHandler getCallback(String name) {
		if (callbacks == null) {
			return null;
		} else {
			return callbacks.get(name);
		}
	}

	@Override
	public Map<String, IMethodHandler> getCallbacks() {
		if (callbacks == null) {
			return Collections.emptyMap();
		} else {
			return callbacks;
		}
	}

	public String getContent() {
		return content;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public String getName() {
		return name;
	}

	@JsonAnyGetter
	public Map getProperties() {
		return properties;
	}

	/**
	 * The keys type, subType and name are answered from the fields first, so a map entry under the
	 * same key is never returned. For example, after setProperty("name", "x") on a control named
	 * "A", getProperty("name") gives "A". Other keys come from the map, or give null while it is
	 * unset.
	 */
	public Object getProperty(String name) {
		if ("type".equals(name)) {
			return getType();
		}
		if ("subType".equals(name)) {
			return getSubType();
		}
		if ("name".equals(name)) {
			return getName();
		}
		if (properties == null) {
			return null;
		}
		return properties.get(name);
	}

	public String getSubject() {
		return subject;
	}

	public String getSubType() {
		return subType;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public void setAppearances(List<DtoAnnotationAppearance> appearances) {
		this.appearances = appearances;
	}

	public void setCallback(String eventName, IMethodHandler callback) {
		if (callbacks == null) {
			callbacks = new HashMap<>();
		}
		// A second callback for the same event name replaces the first.
		callbacks.put(eventName, callback);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String date) {
		modified = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonAnySetter
	public void setProperty(String name, Object value) {
		// LinkedHashMap keeps properties in the order they were set, so the any-getter writes them
		// back in arrival order.
		if (properties == null) {
			properties = new LinkedHashMap<>();
		}

		properties.put(name, value);
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setText(String name) {
		this.text = name;
	}

	public void setType(String type) {
		this.type = type;
	}

}
