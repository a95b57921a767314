package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import de.obvara.conversation.service.client.api.ConversationalRequest;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.tools.jaxrs.ServiceRequest;

/**
 * A conversational request to render one page of the viewed document as an image.
 */
@ServiceRequest
public class RequestGetImage
		extends ConversationalRequest {

	/**
	 * The page index defaults to 0 when it is not sent; no range check is done here.
	 */
	private int pageIndex;

	/**
	 * The timeout is an Integer, so null means no value was given, which is not the same as zero.
	 */
	private Integer timeout;

	private RenderingParameters renderParams;

	public RequestGetImage() {
		super();
	}

	public RequestGetImage(String conversationHandle) {
		super(conversationHandle);
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the renderParams
	 */
	public RenderingParameters getRenderParams() {
		return renderParams;
	}

	/**
	 * @return the timeout
	 */
	public Integer getTimeout() {
		return timeout;
	}

	/**
	 * @param pageIndex
	 *            the pageIndex to set
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * @param renderParams
	 *            the renderParams to set
	 */
	public void setRenderParams(RenderingParameters renderParams) {
		this.renderParams = renderParams;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

}
