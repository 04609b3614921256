package atg.core.util;

import java.io.Serializable;

/**
 * A plain object that can be serialized, for use as a marker or lock.
 */
public class SerializableObject implements Serializable
{
  static final long serialVersionUID = 1L;
}
