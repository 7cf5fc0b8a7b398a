// Test-only stand-in for the device's GL driver: takes the place of android-all's class, whose
// natives a host JVM lacks. It reports one GL ES 2.0 config, so libGDX's Android backend starts;
// everything else is inert, since no GL surface exists under Robolectric.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Only two calls hand back anything usable: eglChooseConfig reports a match and eglGetDisplay
 * returns a display object.
 */
public class EGLImpl implements EGL10 {

    /**
     * Only num[0] is written. Both attribs and configs are left exactly as the caller passed them,
     * so any requested attribute list counts as a match.
     */
    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        num[0] = 1;
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        // Each call makes a new anonymous display, so two displays got from here are never the
        // same object.
        return new EGLDisplay() { };
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return false; }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return null; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] v) { return false; }
    /**
     * Unlike eglChooseConfig, this reports failure and writes no count, so only the chooser path
     * yields a config.
     */
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
    public EGLContext eglGetCurrentContext() { return null; }
    public EGLDisplay eglGetCurrentDisplay() { return null; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
    /**
     * Always reports EGL_SUCCESS. A caller checking the error after any call here, including those
     * that returned false or null, sees no error.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    /**
     * Returns true without writing into the version array, which keeps whatever the caller put
     * there.
     */
    public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
    /**
     * Making a context current fails, consistent with the null contexts and surfaces created
     * above.
     */
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attr, int[] v) { return false; }
    public String eglQueryString(EGLDisplay d, int name) { return null; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attr, int[] v) { return false; }
    /**
     * Releasing the thread, terminating and both wait calls report success, so shutdown paths run
     * to their end.
     */
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
