package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;

import java.util.Properties;

/**
 * Converts a value between the object a component holds and the text a page shows or a form
 * submits, steered by the converter attributes of the tag.
 */
public interface TagConverter
{
  /** Returns the converter's name, as tags name it */
  public String getName();

  /** Returns the attributes this converter takes */
  public TagAttributeDescriptor[] getTagAttributeDescriptors();

  /**
   * Converts submitted text to an object.
   */
  public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue, Properties pAttributes)
    throws TagConversionException;

  /**
   * Converts an object to text.
   */
  public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue, Properties pAttributes)
    throws TagConversionException;
}
