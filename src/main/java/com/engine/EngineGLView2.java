/*
 * Creates an OpenGL ES 2.0 surface whose renderer forwards its three GL callbacks to the engine by
 * name through CallJni, on the GL thread. Each MotionEvent becomes a TOUCH EngineEvent for
 * nativeSendEvent.
 */
package com.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: the engine draws on its GL thread through OnSurfaceCreated, OnSurfaceChanged
 * ("width;height") and OnDrawFrame, and every touch reaches it as an EngineEvent.
 */
public class EngineGLView2 extends GLSurfaceView {
	private final WDKernel kernel;

	public EngineGLView2(WDKernel kernel) {
		super(kernel);
		this.kernel = kernel;
		// Must come before setRenderer, because GLSurfaceView rejects a client-version change
		// afterwards.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				kernel.CallJni("OnSurfaceCreated", "", null);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// For example, a 1080 by 1920 surface sends "1080;1920".
				kernel.CallJni("OnSurfaceChanged", String.format("%d;%d", width, height), null);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				kernel.CallJni("OnDrawFrame", "", null);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int count = motionEvent.getPointerCount();
		EngineEvent event = new EngineEvent(EngineEvent.TOUCH);
		// The action is masked, so which pointer changed comes separately from getActionIndex; the
		// arrays hold every pointer in the event, in pointer-index order.
		event.action = motionEvent.getActionMasked();
		event.index = motionEvent.getActionIndex();
		event.ids = new int[count];
		event.xs = new float[count];
		event.ys = new float[count];
		for (int i = 0; i < count; i++) {
			event.ids[i] = motionEvent.getPointerId(i);
			event.xs[i] = motionEvent.getX(i);
			event.ys[i] = motionEvent.getY(i);
		}
		kernel.nativeSendEvent(event);
		// Returning true claims the gesture, so the following move and up events also arrive here.
		return true;
	}
}
