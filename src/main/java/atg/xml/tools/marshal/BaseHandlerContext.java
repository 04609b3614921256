package atg.xml.tools.marshal;

import java.util.HashMap;

/**
 * The state a BeanHandler keeps while a bean is marshalled, by name (see MarshalConstants).
 */
public class BaseHandlerContext extends HashMap<Object, Object>
{
  static final long serialVersionUID = 1L;
}
