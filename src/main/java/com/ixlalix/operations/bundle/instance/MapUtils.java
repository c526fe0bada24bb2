package com.ixlalix.operations.bundle.instance;

import com.ixlalix.operations.component2.DataType;
import com.ixlalix.operations.component2.ValueEntry;

import java.util.Map;

/**
 * Helpers to manipulate [String, Object] maps
 *
 */
public class MapUtils {
  /**
   * Rename the map keys given in renames
   * @param values map to rename
   * @param renames renames to perfom
   */
  public static void renameKeys( Map<String, Object> values, Map<String, String> renames ) {
    if ( values == null || renames == null ) {
      return;
    }
    // Renames run in the iteration order of renames. A target key that already exists is
    // overwritten, and a target that is also a source key may be moved again by a later entry.
    for ( Map.Entry<String, String> rename : renames.entrySet() ) {
      String key = rename.getKey();
      if ( values.containsKey( key ) ) {
        // A key mapped to null still passes containsKey, so null values are moved too. Renaming a
        // key onto itself removes and re-adds it unchanged.
        Object value = values.get( key );
        values.remove( key );
        values.put( rename.getValue(), value );
      }
    }
  }

  /**
   * Test if a map conforms to a schema. All keys must exist in the schema, all
   * non-mandatory values may be missing. The values must have the according
   * types
   *
   * @param values the values to check
   * @param schema the schema
   * @return true if values conform to schema
   */
  public static boolean matchesSchema( Map<String, Object> values, Map<String, ValueEntry> schema ) {
    // edge cases
    if ( ( values == null ) && ( ( schema == null ) || ( schema.size() == 0 ) ) ) {
      // Null values match only an absent or empty schema. With a non-empty schema they fail below.
      return true;
    }
    if ( ( values == null ) || ( schema == null ) ) {
      return false;
    }
    // iterate over schema, check if mandatory values exist, check if value type
    // are compatible
    for ( Map.Entry<String, ValueEntry> entry : schema.entrySet() ) {
      String schemaKey = entry.getKey();
      ValueEntry schemaValue = entry.getValue();
      if ( schemaValue.getMandatory() ) {
        // check if mandatory value is present
        if ( !values.containsKey( schemaKey ) ) {
          return false;
        }
      }
      // check if value has correct type, if available
      Object value = values.get( schemaKey );
      // A mandatory key only has to be present. A null value skips the type check and passes.
      if ( value != null ) {
        // test if data type is correct
        if ( !matchesDataType( value, schemaValue.getDataType() ) ) {
          return false;
        }
      }
    }
    // check if the values contains non-schema values
    for ( Map.Entry<String, Object> entry : values.entrySet() ) {
      String entryKey = entry.getKey();
      if ( !schema.containsKey( entryKey ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Test if a value matches a type
   *
   * @param value the value to check
   * @param valueType the type
   * @return true if the value has matching type
   */
  public static boolean matchesDataType( Object value, DataType valueType ) {
    if ( ( value == null ) || ( valueType == null ) ) {
      return false;
    }
    switch ( valueType ) {
      case INT:
        // Byte and BigInteger do not count as INT, and an Integer value does not satisfy FLOAT.
        return ( value instanceof Short ) || ( value instanceof Integer ) || ( value instanceof Long );
      case FLOAT:
        return ( value instanceof Float ) || ( value instanceof Double );
      case STRING:
        return ( value instanceof String );
      case BOOLEAN:
        return ( value instanceof Boolean );
      case ANY:
        return true;
    }
    throw new IllegalArgumentException( "matchesDataType - valueType argument may not be null." );
  }
}
