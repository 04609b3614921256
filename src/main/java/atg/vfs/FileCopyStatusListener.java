package atg.vfs;

/**
 * Define an interface for listeners which register interest in status
 * on a long-running file copy operation.  The progress of the operation
 * is reported to it.
 *
 *
 */

public interface FileCopyStatusListener 
{

    /**
     * copyingFile is called as a file starts, then transferred is called repeatedly. Returning
     * false from transferred asks the copy to stop; the expected byte count is for reference only.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/vfs/FileCopyStatusListener.java#3 $$Change: 1174377 $";
  /**
   * Called when copying of a file begins.
   *
   * @param pFile the VirtualFile 
   */
  public void copyingFile (VirtualFile pFile);


  /**
   * Called every so often during the transfer.  A return value of false
   * asks the copy operation to stop.
   *
   * @param pNumBytes number of bytes written to the destination file
   * @param pNumBytesExpected the value obtained by calling getLength()
   *  on the source file; just for reference.
   *
   * @return boolean should return true normally, or false to stop copy
   */
  public boolean transferred (long pNumBytes, long pNumBytesExpected);



}
