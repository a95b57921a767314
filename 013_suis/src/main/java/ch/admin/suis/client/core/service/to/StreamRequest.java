/*
 * Carries an input stream with its file name and a client; the constructor's mandator argument
 * becomes the client, also returned by the deprecated getMandant.
 */
package ch.admin.suis.client.core.service.to;

import java.io.InputStream;

public class StreamRequest {

  private String      client;

  private String      fileName;

  private InputStream stream;

  public StreamRequest(InputStream stream, String mandator, String fileName) {
    this.stream = stream;
    this.client = mandator;
    this.fileName = fileName;
  }

  public String getClient() {
    return client;
  }

  public String getFileName() {
    return fileName;
  }

  @Deprecated
  public String getMandant() {
    return getClient();
  }

  public InputStream getStream() {
    return stream;
  }
}
