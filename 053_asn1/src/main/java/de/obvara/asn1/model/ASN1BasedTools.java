/*
 * Builds typed ASN1Based objects from encoded bytes, an input stream, or value holders. Every path
 * ends in the given factory's create, so subtype selection and initialization happen as in a
 * direct create call.
 */
package de.obvara.asn1.model;

import de.obvara.tools.collection.ListTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

/**
 * Utility factory methods for ASN1Based objects.
 *
 */
public class ASN1BasedTools {

  public static <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, byte[] contents) throws IOException {
    // Null contents give null rather than a parse error.
    if (contents == null) {
      return null;
    }
    return create(factory, new ByteArrayInputStream(contents));
  }

  public static <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, InputStream in) throws IOException {
    // The stream is parsed into a primitive and wrapped in a value holder before the factory sees
    // it.
    ASN1ValueHolder node = ASN1ValueHolder.create(ASN1Tools.create(in));
    return factory.create(node);
  }

  public static <T extends ASN1Based> T[] createAll(ASN1Based.Factory<T> factory, Iterator<ASN1ValueHolder> iterator) {
    return createAll(factory, ListTools.toList(iterator));
  }

  public static <T extends ASN1Based> T[] createAll(ASN1Based.Factory<T> factory, List<ASN1ValueHolder> list) {
    @SuppressWarnings("unchecked")
    T[] result = (T[]) Array.newInstance(factory.getInstanceClass(), list.size());
    for (int i = 0; i < result.length; i++) {
      result[i] = factory.create(list.get(i));
    }
    return result;
  }

}
