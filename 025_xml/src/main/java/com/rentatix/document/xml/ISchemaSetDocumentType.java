/*
 * Lets a document type hold named schema sets, which it adds, looks up and removes by name.
 */
package com.rentatix.document.xml;

public interface ISchemaSetDocumentType {
	public static final String ID = "com.rentatix.document.xml.ISchemaSetDocumentType";

	void addSchemaSet(SchemaSet schemaSet);

	public SchemaSet getSchemaSet(String name);

	void removeSchemaSet(String name);
}
