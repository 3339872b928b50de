// Empty JNI stand-in for libbarcodereader44.so, which the code loads with System.loadLibrary("barcodereader44"); no native member is called.
