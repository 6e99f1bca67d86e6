package com.engine;

/**
 * Keeps the game view's pauses and resumes paired: a resume is dispatched only while not resumed,
 * and a pause only while resumed and not suppressed. A suppressed pause therefore leaves the view
 * running, and the following resume is skipped.
 */
final class EngineLifecyclePausePolicy {
	private boolean resumed;

	boolean shouldDispatchPause(boolean suppress) {
		if (suppress || !resumed) {
			return false;
		}
		resumed = false;
		return true;
	}

	boolean shouldDispatchResume() {
		if (resumed) {
			return false;
		}
		resumed = true;
		return true;
	}
}
