// Empty JNI stand-in for libSDL.so, which the code loads with System.loadLibrary("SDL"); no native member is called.
