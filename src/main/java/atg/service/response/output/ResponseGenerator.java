package atg.service.response.output;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceMap;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Writes responses in the format the options ask for (StandardOptionKey.Format, such as
 * "json"), through the output customizer configured for that format.
 */
public class ResponseGenerator extends GenericService {

  //-------------------------------------
  // property: outputCustomizers
  private ServiceMap<OutputCustomizer> mOutputCustomizers;

  /** @param pOutputCustomizers the customizer of each format */
  public void setOutputCustomizers(ServiceMap<OutputCustomizer> pOutputCustomizers) { mOutputCustomizers = pOutputCustomizers; }
  /** @return the customizer of each format */
  public ServiceMap<OutputCustomizer> getOutputCustomizers() { return mOutputCustomizers; }

  //-------------------------------------
  // property: defaultFormat
  private String mDefaultFormat = "json";

  /** @param pDefaultFormat the format used when the options name none */
  public void setDefaultFormat(String pDefaultFormat) { mDefaultFormat = pDefaultFormat; }
  /** @return the format used when the options name none */
  public String getDefaultFormat() { return mDefaultFormat; }

  /**
   * @param pOptions the options
   * @return the customizer of the format the options name
   * @exception OutputException if no customizer serves that format
   */
  public OutputCustomizer getOutputCustomizer(Map<OutputCustomizer.OptionKey, ?> pOptions) throws OutputException {
    Object format = pOptions == null ? null : pOptions.get(OutputCustomizer.StandardOptionKey.Format);
    String name = format == null ? mDefaultFormat : format.toString();
    OutputCustomizer customizer = mOutputCustomizers == null ? null : mOutputCustomizers.get(name);
    if (customizer == null)
      throw new OutputException("No output customizer for format " + name + " in " + getAbsoluteName());
    return customizer;
  }

  /**
   * Writes an object as text.
   * @param pTarget the object
   * @param pOptions the options
   * @return the text
   * @exception OutputException if it cannot be written
   */
  public String generateResponse(Object pTarget, Map<OutputCustomizer.OptionKey, ?> pOptions) throws OutputException {
    return getOutputCustomizer(pOptions).generateResponse(pTarget, pOptions);
  }

  /**
   * Writes an object to a response.
   * @param pTarget the object
   * @param pResponse the response
   * @param pOptions the options
   * @exception OutputException if it cannot be built
   * @exception IOException if it cannot be written
   */
  public void generateAndWriteResponse(Object pTarget, DynamoHttpServletResponse pResponse,
                                       Map<OutputCustomizer.OptionKey, ?> pOptions) throws OutputException, IOException {
    getOutputCustomizer(pOptions).generateAndWriteResponse(pTarget, pResponse, pOptions);
  }
}
