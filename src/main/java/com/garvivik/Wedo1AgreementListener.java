/*
 * Receives the user's choice on the agreement: true when they agreed.
 */
package com.garvivik;

public interface Wedo1AgreementListener {
  void OnResult(boolean agree);
}
