/*
 * Bean pairing a format name and file extension with the handler that creates import and export
 * operations for that format. Each setter stores its value as given, the getters return it
 * unchanged, and fields stay null until set.
 */
package atg.service.transfer;

public class FileFormat {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/transfer/FileFormat.java#3 $$Change: 1174377 $";

  public final static String DEFAULT_EXTENSION = ".txt";


  String mFormatName;

  String mFormatExtension;

  FileHandler mFileHandler;
  

  public void setFileHandler(FileHandler pFileHandler) {
    mFileHandler = pFileHandler;
  } 
     
  public FileHandler getFileHandler() {
    return mFileHandler;
  }

  public void setFormatExtension(String pFormatExtension) {
    mFormatExtension = pFormatExtension;
  } 
     
  public String getFormatExtension() {
    return mFormatExtension;
  }

  public void setFormatName(String pFormatName) {
    mFormatName = pFormatName;
  } 
     
  public String getFormatName() {
    return mFormatName;
  }

  


}
