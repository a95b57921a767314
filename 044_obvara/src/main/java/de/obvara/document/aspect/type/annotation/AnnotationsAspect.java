/*
 * Collects the annotation controls of a document as a list and keeps a separate set of control
 * names to drop repeats. Only the list is serialized, because the name set carries @JsonIgnore,
 * and the content type is JSON.
 */
package de.obvara.document.aspect.type.annotation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This aspect describes the non-form controls of a document.
 */
public class AnnotationsAspect extends CommonAspect {

	private List<DtoAnnotationControl> annotationControls = new ArrayList<>();

	@JsonIgnore
	private Set<String> knownAnnotationControls = new HashSet<>();

	public AnnotationsAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	public void addAnnotationControl(DtoAnnotationControl control) {
		if (addKnownAnnotationControl(control)) {
			annotationControls.add(control);
		}
	}

	/**
	 * Returns true for a control with an empty name, so unnamed controls are always accepted;
	 * otherwise Set.add reports whether the name is new. For example, adding two controls named
	 * "sig" keeps only the first. Calling this directly records the name without listing the
	 * control, so a later addAnnotationControl with that name is dropped.
	 */
	public boolean addKnownAnnotationControl(DtoAnnotationControl control) {
		if (StringTools.isEmpty(control.getName())) {
			return true;
		}
		return knownAnnotationControls.add(control.getName());
	}

	/**
	 * Method returns the {@link DtoAnnotationControl} with a given name
	 *
	 * @param name Name of the searched {@link DtoAnnotationControl}
	 * @return the {@link DtoAnnotationControl} with a given name
	 */
	public DtoAnnotationControl getAnnotationControl(String name) {
		// An empty name yields null even when unnamed controls are in the list.
		if (StringTools.isEmpty(name)) {
			return null;
		}
		return annotationControls.stream()
				.filter(control -> name.equals(control.getName()))
				.findAny()
				.orElse(null);
	}

	public List<DtoAnnotationControl> getAnnotationControls() {
		return annotationControls;
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	public Set<String> getKnownAnnotationControls() {
		return knownAnnotationControls;
	}

	/**
	 * Checks the name set, not the list, so names recorded only through addKnownAnnotationControl
	 * also count.
	 */
	public boolean hasAnnotations(String name) {
		return knownAnnotationControls.contains(name);
	}

	public void setAnnotationControls(List<DtoAnnotationControl> annotationControls) {
		this.annotationControls = annotationControls;
	}

	public void setKnownAnnotationControls(Set<String> knownAnnotationControls) {
		this.knownAnnotationControls = knownAnnotationControls;
	}

}
