package com.engine;

import java.util.Arrays;

/**
 * What nativeSendEvent carries to the engine. TOUCH fills action, index (the pointer that went
 * down or up) and the ids and positions of all pointers; ACCELEROMETER fills x, y, z (m/s²) and
 * timestamp (ns); KEY fills keyCode.
 */
public class EngineEvent {
	public static final int TOUCH = 0;
	public static final int ACCELEROMETER = 1;
	public static final int KEY = 2;

	public final int type;

	public int action;
	public int index;
	public int[] ids;
	public float[] xs;
	public float[] ys;

	public float x;
	public float y;
	public float z;
	public long timestamp;

	public int keyCode;

	public EngineEvent(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		switch (type) {
		case TOUCH:
			return "touch action=" + action + " index=" + index + " ids=" + Arrays.toString(ids)
					+ " xs=" + Arrays.toString(xs) + " ys=" + Arrays.toString(ys);
		case ACCELEROMETER:
			return "accelerometer x=" + x + " y=" + y + " z=" + z + " timestamp=" + timestamp;
		default:
			return "key keyCode=" + keyCode;
		}
	}
}
