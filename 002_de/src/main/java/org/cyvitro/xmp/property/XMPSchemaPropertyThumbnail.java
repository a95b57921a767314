/*
 * Describes a thumbnail-image schema under prefix xapGImg with four property names; an instance
 * either wraps a parsed DOM element or is created for a metadata document.
 */
package org.cyvitro.xmp.property;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

public class XMPSchemaPropertyThumbnail extends XMPSchema
{
    public static final String NAMESPACE = "http://ns.adobe.com/xap/1.0/g/img/"; 

    protected static final String basePrefix = "xapGImg";
    
	/**
	 * Expands to xapGImg:height, xapGImg:width, xapGImg:format and xapGImg:image, in that order.
	 */
	public static List<String> propertyNames = Arrays.asList(basePrefix+":height",basePrefix+":width",basePrefix+":format",basePrefix+":image");
	
    public XMPSchemaPropertyThumbnail(Element element, String namespace)
    {
        super(element, namespace);
    }

    public XMPSchemaPropertyThumbnail(XMPMetadata document)
    {
        super(document, basePrefix, NAMESPACE );
    }
	protected List<String> getPropertyNames() {
		return propertyNames;
	}

}
