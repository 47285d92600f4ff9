/*
 * Native side of ice.rubberband.XlibRubberBand: draws and clears the drag outline of a torn-off
 * tab as an XOR rectangle on the root window (drawing the same rectangle twice erases it).
 * Built by the Maven build into librubberbandlib.so at the class-path root.
 */
#include <jni.h>
#include <X11/Xlib.h>

static Display *display = NULL;
static GC gc;

static int xorRectangle(jint x, jint y, jint width, jint height)
{
	if (display == NULL) {
		XGCValues values;
		display = XOpenDisplay(NULL);
		if (display == NULL)
			return 0;
		values.function = GXxor;
		values.foreground = WhitePixel(display, DefaultScreen(display)) ^ BlackPixel(display, DefaultScreen(display));
		values.subwindow_mode = IncludeInferiors;
		values.line_width = 2;
		gc = XCreateGC(display, DefaultRootWindow(display),
				GCFunction | GCForeground | GCSubwindowMode | GCLineWidth, &values);
	}
	XDrawRectangle(display, DefaultRootWindow(display), gc, x, y, width, height);
	XFlush(display);
	return 1;
}

JNIEXPORT void JNICALL Java_ice_rubberband_XlibRubberBand_drawRectangle(JNIEnv *env, jobject obj,
		jint x, jint y, jint width, jint height)
{
	xorRectangle(x, y, width, height);
}

JNIEXPORT void JNICALL Java_ice_rubberband_XlibRubberBand_clearRectangle(JNIEnv *env, jobject obj,
		jint x, jint y, jint width, jint height)
{
	xorRectangle(x, y, width, height);
}

JNIEXPORT void JNICALL Java_ice_rubberband_XlibRubberBand_cleanup(JNIEnv *env, jobject obj)
{
	if (display != NULL) {
		XFreeGC(display, gc);
		XCloseDisplay(display);
		display = NULL;
	}
}
