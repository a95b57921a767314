package com.rentatix.application.tool.activation;

/**
 * This interface can be used by tool implementations to support special (tool
 * activation) strategies the tool does only allow activation of one tool per
 * layer (incrementing number).
 * 
 * So when activating a new tool, the LayerBasedStrategy excludes all tools on
 * the same or a higher layer.
 */
public interface ILayerSupport {

	/**
	 * 
	 * @return the layer
	 */
	public int getLayer();

}
