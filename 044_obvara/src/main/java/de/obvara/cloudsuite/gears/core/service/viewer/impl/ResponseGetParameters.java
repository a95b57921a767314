package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.ServiceResponse;

import java.util.List;

/**
 * Parameters describing a viewer conversation: label, page count, configuration, args,
 * invocations, document type and tags.
 */
@ServiceResponse
public class ResponseGetParameters {

	private String label;

	/**
	 * A primitive int, so it is always serialized and defaults to 0 when not set.
	 */
	private int pageCount;

	/**
	 * Left out of the JSON when it is null or empty. It is typed Object, so any configuration form
	 * can be passed through.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private Object configuration;

	/**
	 * Empty args are left out; the converters map between JSON objects and IArgs.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	private List<ActionInvocation> invocations;

	private String documentType;

	/**
	 * Empty tags are left out; the converters map between JSON objects and IArgs.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs documentTags;

	/**
	 * @return the args
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * @return the configuration
	 */
	public Object getConfiguration() {
		return configuration;
	}

	/**
	 * @return the documentTags
	 */
	public IArgs getDocumentTags() {
		return documentTags;
	}

	/**
	 * @return the documentType
	 */
	public String getDocumentType() {
		return documentType;
	}

	/**
	 * @return the invocations
	 */
	public List<ActionInvocation> getInvocations() {
		return invocations;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the pageCount
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @param args
	 *            the args to set
	 */
	public void setArgs(IArgs args) {
		this.args = args;
	}

	/**
	 * @param configuration
	 *            the configuration to set
	 */
	public void setConfiguration(Object configuration) {
		this.configuration = configuration;
	}

	/**
	 * @param documentTags
	 *            the documentTags to set
	 */
	public void setDocumentTags(IArgs documentTags) {
		this.documentTags = documentTags;
	}

	/**
	 * @param documentType
	 *            the documentType to set
	 */
	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	/**
	 * @param invocations
	 *            the invocations to set
	 */
	public void setInvocations(List<ActionInvocation> invocations) {
		this.invocations = invocations;
	}

	/**
	 * @param title
	 *            the label to set
	 */
	public void setLabel(String title) {
		this.label = title;
	}

	/**
	 * @param pageCount
	 *            the pageCount to set
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
