// Stand-in for the monitoring SDK's hardware info, which no package registry serves: it reads the
// GL vendor (h) and renderer (i) where a GL context gives them and reports them to the listener.
package com.taobao.monitor.adapter.device;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.device.DeviceInfoListener;

public class ApmHardWareInfo {
    public String h;
    public String i;
    private final DeviceInfoListener listener;

    public ApmHardWareInfo(DeviceInfoListener listener) {
        this.listener = listener;
    }

    /** Adds a 1-pixel GL view to the activity; once its surface exists it reads the names. */
    public void getGpuInfo(final Activity activity) {
        final GLSurfaceView view = new GLSurfaceView(activity);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                h = gl.glGetString(GL10.GL_VENDOR);
                i = gl.glGetString(GL10.GL_RENDERER);
                listener.onGpuInfo(h, i);
                activity.runOnUiThread(() -> ((ViewGroup) view.getParent()).removeView(view));
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(1, 1));
    }
}
