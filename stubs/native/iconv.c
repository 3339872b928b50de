// Empty JNI stand-in for libiconv.so, which the code loads with System.loadLibrary("iconv"); no native member is called.
