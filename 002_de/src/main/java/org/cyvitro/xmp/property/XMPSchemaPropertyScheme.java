/*
 * Describes the identifier-qualifier schema under prefix xmpidq, whose one known property name is
 * xmpidq:Scheme.
 */
package org.cyvitro.xmp.property;

import java.util.Arrays;
import java.util.List;

import org.cyvitro.xmp.XMPMetadata;
import org.cyvitro.xmp.XMPSchema;
import org.w3c.dom.Element;

public class XMPSchemaPropertyScheme extends XMPSchema
{
    public static final String NAMESPACE = "http://ns.adobe.com/xmp/Identifier/qual/1.0/"; 

    protected static final String basePrefix = "xmpidq";
    
	/**
	 * Each name is built as prefix plus local name, giving "xmpidq:Scheme"; Arrays.asList makes a
	 * fixed-size list, so adding or removing throws UnsupportedOperationException.
	 */
	public static List<String> propertyNames = Arrays.asList(basePrefix+":Scheme");
	
    public XMPSchemaPropertyScheme(Element element, String namespace)
    {
        super(element, namespace);
    }

    public XMPSchemaPropertyScheme(XMPMetadata document)
    {
        super(document, basePrefix, NAMESPACE );
    }
	protected List<String> getPropertyNames() {
		return propertyNames;
	}

}
