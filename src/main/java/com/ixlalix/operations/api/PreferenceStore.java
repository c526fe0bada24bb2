/*
 * Declares typed key-value settings in which each getter takes a default. DataAccessImpl builds it
 * as GlobalPropertiesDao on the global properties database opened in its constructor, so it
 * outlives user switches until clear wipes it.
 */
package com.ixlalix.operations.api;

import com.ixlalix.operations.utils.ClientException;

public interface PreferenceStore extends Clearable {
  void putString(String key, String value) throws ClientException;
  
  String getString(String key, String defaultValue) throws ClientException;
  
  void putStringArray(String key, String[] value) throws ClientException;
  
  String[] getStringArray(String key, String[] defaultValue) throws ClientException;
  
  void putBoolean(String key, Boolean value) throws ClientException;
  
  Boolean getBoolean(String key, Boolean defaultValue) throws ClientException;
  
  void putInt(String key, Integer value) throws ClientException;
  
  Integer getInt(String key, Integer defaultValue) throws ClientException;
  
  Long getLong(String key, Long defaultValue) throws ClientException;
  
  void putLong(String key, Long value) throws ClientException;
}
