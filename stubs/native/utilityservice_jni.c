/* Stand-in for the device's utility service library libutilityservice_jni (McSamUtil's native methods).
 * The image checksums are the byte sums of the files system.img, boot.img and ut.img in the folder that
 * the environment variable CELL_IMAGE_DIR names (0 when absent); the device id is read from
 * /etc/machine-id. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jint checksum(const char *name) {
    const char *dir = getenv("CELL_IMAGE_DIR");
    char path[4096];
    unsigned int sum = 0;
    int c;
    if (dir == NULL) return 0;
    snprintf(path, sizeof path, "%s/%s", dir, name);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    while ((c = fgetc(f)) != EOF) sum += (unsigned char)c;
    fclose(f);
    return (jint)sum;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSamUtil_doGetImageChecksumSystem(JNIEnv *e, jclass c) { return checksum("system.img"); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSamUtil_doGetImageChecksumBoot(JNIEnv *e, jclass c) { return checksum("boot.img"); }
JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSamUtil_doGetImageChecksumUt(JNIEnv *e, jclass c) { return checksum("ut.img"); }

JNIEXPORT jintArray JNICALL Java_com_quanotra_cell_device_sam_McSamUtil_doGetDeviceUuid(JNIEnv *env, jclass c) {
    char id[64] = "";
    jint words[3] = {0, 0, 0};
    FILE *f = fopen("/etc/machine-id", "r");
    if (f != NULL) { if (fgets(id, sizeof id, f) == NULL) id[0] = 0; fclose(f); }
    for (int i = 0; i < 3 && strlen(id) >= (size_t)(i + 1) * 8; i++) {
        char word[9];
        memcpy(word, id + i * 8, 8);
        word[8] = 0;
        words[i] = (jint)strtoul(word, NULL, 16);
    }
    jintArray result = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, result, 0, 3, words);
    return result;
}
