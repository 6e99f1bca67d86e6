/*
 * Callbacks for the full-screen ad page's load, show, dismiss and click.
 */
package com.garvivik;

public interface Wedo1PageListener {
  void OnLoaded(boolean success);

  void OnShowed(boolean success);

  void OnDismissed();

  void OnClicked();
}
