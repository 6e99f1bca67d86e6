/*
 * Passes accelerometer readings to the engine. The constructor looks up the default sensor once,
 * enable registers at game rate, and disable unregisters. Each reading is copied into an
 * ACCELEROMETER EngineEvent for the kernel's nativeSendEvent.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Sends accelerometer readings to the engine while enabled. A device without an accelerometer
 * sends nothing.
 */
public class EngineAccelerometer implements SensorEventListener {
	private final WDKernel kernel;
	private final SensorManager sensorManager;
	private final Sensor accelerometer;

	public EngineAccelerometer(WDKernel kernel) {
		this.kernel = kernel;
		this.sensorManager = (SensorManager) kernel.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Unregisters this listener from all sensors, so calling it without a prior enable has no
	 * effect.
	 */
	public void disable() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		EngineEvent event = new EngineEvent(EngineEvent.ACCELEROMETER);
		event.x = sensorEvent.values[0];
		event.y = sensorEvent.values[1];
		event.z = sensorEvent.values[2];
		// Sensor timestamp in nanoseconds, not wall-clock time.
		event.timestamp = sensorEvent.timestamp;
		kernel.nativeSendEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
