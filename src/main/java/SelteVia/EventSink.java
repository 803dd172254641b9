package SelteVia;

/**
 * The interface has no default methods, so every implementation must supply all nine callbacks,
 * even as empty bodies. onProgress reports its count as an int, while onTransfer and onBlock carry
 * long sizes. onData carries the connection data together with an id, a direction, a name and
 * option flags, passed as given.
 */
public interface EventSink {

  /**
   * Message from the destination server.
   *
   * @param code      Response code.
   * @param msg   Message from the destination server.
   */

  public void onMessage(int code, String msg);

  /**
   * Warning sent from the destination server.
   *
   * @param code      Response code.
   * @param msg   Warning from the destination server.
   */

  public void onWarning(int code, String msg);

  /**
   * Error sent from the destination server.
   *
   * @param errorType Type of error occurred.
   * @param errorCode Error code.
   * @param errorMsg  Description of the error.
   */

  public void onError(String errorType, int errorCode, String errorMsg);

  /**
   * Status reported during the operation.
   *
   * @param statType  Type of status reported.
   */

  public void onStatus(int statType);

  /**
   * Transfer has started
   *
   * @param name       Name of the file that will be transferred
   * @param localpath Path where the file will be saved/is.
   * @param upload    True if upload, False if download.
   * @param destsize   Size of the file
   * @param remotefile  Path of the file on the server.
   */

  public void onTransfer(String name, String localpath, boolean upload, long destsize,
                         String remotefile);

  /**
   * This event is fired during the file transfer.
   *
   * @param bytesSoFar  Number of bytes read or written so far.
   */

  public void onProgress(int bytesSoFar);

  /**
   * Reports data exchanged on the connection.
   *
   * @param data An array containing the data.
   */

  public void onData(byte[] data, String id, String dir, String cn, boolean[] options);
  
  /**
   * This event is fired with the contents of the file
   * being read.
   *
   * @param text The contents of the file being read.
   */
  
  public void onText(String text);
  
  /**
   * Reports the block in the file as it is retrieved.
   *
   * @param blockNo The number of the block being retrieved.
   * @param blockSize The size of the block being retrieved.
   * @param block An array of bytes containing the block.
   */
  
  public void onBlock(int blockNo, long blockSize, int textBlock, byte[] block);
}
