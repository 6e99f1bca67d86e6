/*
 * One callback for an analytics event made of four strings.
 */
package com.engine;

public interface GameEventTrace {
	void SendGameEvent(String category, String action, String label, String value);
}
