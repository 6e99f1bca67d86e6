package com.garvivik;

/**
 * Called on the SDK's handler once SdkInitTask has the config (true) or failed to get it (false).
 */
public interface Wedo1SDKListener {
  void OnInitResult(boolean success);
}
