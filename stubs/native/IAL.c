// Empty JNI stand-in for libIAL.so, which the code loads with System.loadLibrary("IAL"); no native member is called.
