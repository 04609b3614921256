/*
 * Serializes a forwarded message for a webhook as JSON. Selected sub-property values are first
 * copied into a map keyed by property name. That map may then be passed through a named bean
 * filter from a registry, and a response generator renders the result. The property names, filter
 * id, registry and generator come from setters and must be set before serializeMessage runs. The
 * registry is used only while the filter id is non-null, which it is by default. Property, filter
 * and output failures are each rethrown as WebHookException.
 */
package atg.service.webhook;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.dms.forward.ForwardMessage;
import atg.service.filter.bean.BeanFilterException;
import atg.service.filter.bean.BeanFilterRegistry;
import atg.service.response.output.OutputCustomizer;
import atg.service.response.output.OutputException;
import atg.service.response.output.ResponseGenerator;

import java.util.HashMap;
import java.util.Map;

public class BeanFilterWebHookMessageSender extends WebHookMessageSenderImpl {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/BeanFilterWebHookMessageSender.java#1 $";

  public ResponseGenerator getResponseGenerator() {
    return mResponseGenerator;
  }

  public void setResponseGenerator(ResponseGenerator pResponseGenerator) {
    mResponseGenerator = pResponseGenerator;
  }

  private ResponseGenerator mResponseGenerator;
  private String[] mOutputPropertyNames;

  public void setOutputPropertyNames(String[] pOutputPropertyNames) {
    mOutputPropertyNames = pOutputPropertyNames;
  }

  public String[] getOutputPropertyNames() {
    return mOutputPropertyNames;
  }

  /**
   * Defaults to "detailed"; setting it to null makes serializeMessage skip filtering and render
   * the raw map.
   */
  private String mBeanFilterId = "detailed";
  private BeanFilterRegistry mBeanFilterRegistry;

  public void setBeanFilterId(String pBeanFilterId) {
    mBeanFilterId = pBeanFilterId;
  }

  public String getBeanFilterId() {
    return mBeanFilterId;
  }

  public void setBeanFilterRegistry(BeanFilterRegistry pBeanFilterRegistry) {
    mBeanFilterRegistry = pBeanFilterRegistry;
  }

  public BeanFilterRegistry getBeanFilterRegistry() {
    return mBeanFilterRegistry;
  }

  /**
   * With null property names the result is an empty map; a name listed twice yields one entry.
   */
  protected Map<String, Object> createOutputMap(ForwardMessage pMessage)
      throws WebHookException {
    Map<String, Object> mapOutput = new HashMap<String, Object>();

    String[] propNames = getOutputPropertyNames();
    if (propNames != null) {
      for (String strPropName : propNames) {
        try {
          // Each name is resolved with getSubPropertyValue on the message, so a name can reach
          // into nested properties.
          mapOutput.put(
              strPropName,
              DynamicBeans.getSubPropertyValue(pMessage, strPropName));
        } catch (PropertyNotFoundException e) {
          // The first unresolved name aborts serialization; no partial map is returned.
          throw new WebHookException(e);
        }
      }
    }
    return mapOutput;
  }

  @Override
  public String serializeMessage(
      WebHookManager pWebHookManager, ForwardMessage pMessage)
      throws WebHookException {
    Object objOutput = createOutputMap(pMessage);

    String strFilterId = getBeanFilterId();
    if (strFilterId != null) {
      // Left empty, so the filter is applied with no extra options.
      Map<BeanFilterRegistry.FilterOptionKey, Object> filterOptions =
          new HashMap<BeanFilterRegistry.FilterOptionKey, Object>();

      try {
        objOutput =
            getBeanFilterRegistry().applyFilter(
                objOutput,
                strFilterId,
                filterOptions);
      } catch (BeanFilterException e) {
        throw new WebHookException(e);
      }
    }

    Map<OutputCustomizer.OptionKey, Object> options =
        new HashMap<OutputCustomizer.OptionKey, Object>();
    // Only the format option is set, so the same JSON rendering is used whether or not filtering
    // ran.
    options.put(OutputCustomizer.StandardOptionKey.Format, "json");

    try {
      String outString = getResponseGenerator()
          .generateResponse(objOutput, options);
      return outString;
    } catch (OutputException e) {
      throw new WebHookException(e);
    }
  }
}
