package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the platform's SerializationUtils: JSON through Jackson.
 */
public class SerializationUtils {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public static String toJsonString(Object value) {
    try {
      return MAPPER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
