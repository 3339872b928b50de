// Stand-in for libserialio, the native side of com.quanotra.cell.device.McSerialIO: opens the device
// path as a raw serial line and answers the power, trigger, wake-up and RTS lines as a powered, ready
// engine. Where the environment variable CELL_DEV names a folder, a path under /dev/ is opened under
// that folder instead (e.g. a link to a pseudo-terminal whose other end plays the engine), and each line
// the code drives is written there as a file of its level (trigger, wakeup, rts, bcr_power),
// so the peer can follow it.
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(int baud) {
	switch (baud) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 230400: return B230400;
	case 460800: return B460800;
	case 921600: return B921600;
	default: return B115200;
	}
}

static void dev_path(const char *path, char *out, size_t size) {
	const char *dir = getenv("CELL_DEV");
	if (dir != NULL && *dir != 0 && strncmp(path, "/dev/", 5) == 0)
		snprintf(out, size, "%s/%s", dir, path + 5);
	else
		snprintf(out, size, "%s", path);
}

static jint line(const char *name, jint level) {
	const char *dir = getenv("CELL_DEV");
	if (dir != NULL && *dir != 0) {
		char path[4096];
		snprintf(path, sizeof path, "%s/%s", dir, name);
		FILE *f = fopen(path, "w");
		if (f != NULL) {
			fprintf(f, "%d", (int) level);
			fclose(f);
		}
	}
	return 0;
}

JNIEXPORT jobject JNICALL Java_com_quanotra_cell_device_McSerialIO_open(JNIEnv *env, jclass cls, jstring jpath,
		jint baud, jint parity, jint bitSize, jint stopBit, jint flowCtrl) {
	char path[4096];
	const char *p = (*env)->GetStringUTFChars(env, jpath, NULL);
	dev_path(p, path, sizeof path);
	(*env)->ReleaseStringUTFChars(env, jpath, p);

	int fd = open(path, O_RDWR | O_NOCTTY);
	if (fd < 0)
		return NULL;
	struct termios tio;
	if (tcgetattr(fd, &tio) == 0) {
		cfmakeraw(&tio);
		cfsetispeed(&tio, to_speed(baud));
		cfsetospeed(&tio, to_speed(baud));
		tio.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS);
		tio.c_cflag |= CLOCAL | CREAD;
		tio.c_cflag |= bitSize == 7 ? CS7 : bitSize == 6 ? CS6 : bitSize == 5 ? CS5 : CS8;
		if (parity == 1) tio.c_cflag |= PARENB | PARODD; /* odd */
		else if (parity == 2) tio.c_cflag |= PARENB;     /* even */
		if (stopBit == 2) tio.c_cflag |= CSTOPB;
		tio.c_iflag &= ~(IXON | IXOFF);
		if (flowCtrl == 1) tio.c_iflag |= IXON | IXOFF;  /* software */
		else if (flowCtrl == 2) tio.c_cflag |= CRTSCTS;  /* hardware */
		tio.c_cc[VMIN] = 1;
		tio.c_cc[VTIME] = 0;
		tcsetattr(fd, TCSANOW, &tio);
	}
	tcflush(fd, TCIOFLUSH);

	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject fdObject = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, fdObject, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
	return fdObject;
}

JNIEXPORT void JNICALL Java_com_quanotra_cell_device_McSerialIO_close(JNIEnv *env, jobject thiz) {
	jfieldID mFd = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mFd", "Ljava/io/FileDescriptor;");
	jobject fdObject = (*env)->GetObjectField(env, thiz, mFd);
	if (fdObject == NULL)
		return;
	jfieldID fdField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fdObject), "fd", "I");
	int fd = (*env)->GetIntField(env, fdObject, fdField);
	if (fd >= 0) {
		close(fd);
		(*env)->SetIntField(env, fdObject, fdField, -1);
	}
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_McSerialIO_BcrPowerCtrl(JNIEnv *env, jclass cls, jint on) { return line("bcr_power", on); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_McSerialIO_TRIGCtrl(JNIEnv *env, jclass cls, jint level) { return line("trigger", level); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_McSerialIO_RTSCtrl(JNIEnv *env, jclass cls, jint level) { return line("rts", level); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_McSerialIO_WAKEUPCtrl(JNIEnv *env, jclass cls, jint level) { return line("wakeup", level); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_McSerialIO_PRINTMsg(JNIEnv *env, jclass cls, jint mode) { return 0; }
