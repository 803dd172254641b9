/*
 * Buffers all writes in a ByteCollector and acts only at close. The first constructor keeps the
 * bytes in a static cache keyed by fileId with an expiry time, which cachedContent reads back. The
 * second constructor sends them through the context's file service to filePath.
 */
package SelteVia;

import java.io.IOException;
import java.io.OutputStream;

// Collects the written bytes in memory; on close they are written to the file service.
class ServiceFileOutputStream extends OutputStream{
  private ByteCollector buffer = null;
  private int mode = 0;
  private String contentType = "";
  private String fileName = null;
  private String fileId = null;
  private boolean inMemory = true;
  private RenderContext connection = null;
  private String filePath = null;
  // In-memory contents by key: the bytes and the time they expire (mode is the duration in minutes).
  private static final CacheMap memoryCache = new CacheMap();

  /** The unexpired in-memory content of a key, or null. */
  static byte[] cachedContent(String fileId) {
    Object[] entry = (Object[])memoryCache.get(fileId);
    // An entry is expired once its stored time is earlier than now, so mode 0 content stays
    // readable only within the same millisecond.
    return entry == null || ((Long)entry[1]).longValue() < System.currentTimeMillis() ? null : (byte[])entry[0];
  }
  
  public ServiceFileOutputStream(String fileId, int mode, String contentType, String filePath) {
    super();
    buffer = new ByteCollector();
    this.mode = mode;
    this.filePath = filePath;
    this.fileId = fileId;
    this.contentType = contentType;
  }
  
  public ServiceFileOutputStream(String filePath, RenderContext context) {
    this.inMemory = false;
    buffer = new ByteCollector();
    this.connection = context;
    this.filePath = filePath;
  }
  
  public String getFilePath() {
    return this.filePath;
  }
  
  public String getFileId() {
    return this.fileId;
  }
  
  public boolean isInMemory() {
    return this.inMemory;
  }
  
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public void setFileId(String fileId) {
    this.fileId = fileId;
  }
  
  @Override
  public void close() throws IOException {  
    byte[] data = buffer.toByteArray();
    if(this.inMemory) {
      if(fileId != null){
        // mode is multiplied as a long, so mode 5 expires 300000 ms after close without int
        // overflow. A null fileId discards the data.
        memoryCache.put(fileId, new Object[] { data, Long.valueOf(System.currentTimeMillis() + mode * 60000L) });
      }
    } else {
      if(this.filePath != null) {
        FileServiceHandle fileObject = (FileServiceHandle)connection.getService("file.service");
        try{
          OutputStream stream = fileObject.openStream(this.filePath, "wf", true);
          stream.write(data, 0, data.length);
          stream.close();
        }
        catch(SqlException ex) {
          // A SqlException is rethrown as IOException to fit close's signature.
          throw new IOException(ex.getMessage());
        }
      }
    }
  }
   
  @Override
  public void write(byte b[]) throws IOException {
    buffer.write(b);
  }
   
  @Override
  public void write(int b){
    buffer.writeByte(b);
  }
}
