package atg.nucleus;

import java.beans.PropertyEditorSupport;

/**
 * An editor for properties of type ConfigPathFile.
 */
public class ConfigPathFilePropertyEditor
  extends PropertyEditorSupport {
  //  ---------------------------------------
  /** CLASS VERSION **/

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigPathFilePropertyEditor.java#3 $$Change: 1174377 $";

  // ---------------------------------------
  //---------------------------------------
  // Methods
  
  /**
   * Return the value of the ConfigPathFile(FilePath) as a String.
   * @return the value of the ConfigPathFile(FilePath) as a String.
   */
  @Override
  public String getAsText() {
    ConfigPathFile val = (ConfigPathFile) getValue();    
    // Only the path is written out; any resolved file is not part of the text.
    return val.getFilePath();
  }

  /**
   * Set the value of the ConfigPathFile(FilePath) from the string value.
   * @param pValue - the string value to use for setting the value of the ConfigPathFile(FilePath).
   */
  @Override
  public void setAsText(String pValue)
  {  
    // Each text value creates a new ConfigPathFile. Nothing is resolved until its contents are
    // read.
    ConfigPathFile configPathFile = new ConfigPathFile(pValue);
    setValue(configPathFile);
  }

}
