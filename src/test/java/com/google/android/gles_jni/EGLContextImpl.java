// Test-only stand-in for the device's GL driver: takes the place of android-all's class, whose
// GLImpl needs natives that a host JVM lacks. Robolectric cannot shadow javax.* EGL classes.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
