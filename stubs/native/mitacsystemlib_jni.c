/* Stand-in for the SAM card reader's vendor library libmitacsystemlib_jni (McSam's native methods).
 * It acts as a reader with two slots and one card, in slot 1. Rule of the card: after power-up its
 * response is the ATR 3B 02 14 50; each APDU is answered with the APDU's bytes in reverse order,
 * followed by the status word 90 00. Status codes are McSam's SAM_STATE_* values. */
#include <jni.h>

enum { OK = 0, POF = 2, NOT_DEVICE = 5, ERROR_RESPONSE = 7, ERROR_NOCARD = 8 };
#define CARD_SLOT 1
#define SLOTS 2

static int opened, powered;
static jchar last[300];
static int lastSize;

static int check(int slot) {
    if (!opened) return NOT_DEVICE;
    if (slot != CARD_SLOT) return slot >= 1 && slot <= SLOTS ? ERROR_NOCARD : ERROR_RESPONSE;
    return OK;
}

static int answer(JNIEnv *env, jcharArray receive, jintArray actual) {
    if (receive == NULL || (*env)->GetArrayLength(env, receive) < lastSize) return ERROR_RESPONSE;
    (*env)->SetCharArrayRegion(env, receive, 0, lastSize, last);
    jint size = lastSize;
    if (actual != NULL) (*env)->SetIntArrayRegion(env, actual, 0, 1, &size);
    return OK;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMOpen(JNIEnv *env, jclass c) {
    opened = 1;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMClose(JNIEnv *env, jclass c) {
    opened = powered = 0;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMPowerUpCard(JNIEnv *env, jclass c, jint slot, jint voltage) {
    static const jchar atr[] = {0x3B, 0x02, 0x14, 0x50};
    int state = check(slot);
    if (state != OK) return state;
    powered = 1;
    for (lastSize = 0; lastSize < 4; lastSize++) last[lastSize] = atr[lastSize];
    return OK;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMPowerDownCard(JNIEnv *env, jclass c, jint slot, jint reserved) {
    int state = check(slot);
    if (state == OK) powered = 0;
    return state;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMExchangeData(JNIEnv *env, jclass c, jint slot,
        jcharArray send, jint sendSize, jcharArray receive, jintArray actual, jint reserved) {
    int state = check(slot);
    if (state != OK) return state;
    if (!powered) return POF;
    if (sendSize < 0 || sendSize > 256 || sendSize > (*env)->GetArrayLength(env, send)) return ERROR_RESPONSE;
    jchar apdu[256];
    (*env)->GetCharArrayRegion(env, send, 0, sendSize, apdu);
    for (int i = 0; i < sendSize; i++) last[i] = apdu[sendSize - 1 - i] & 0xFF;
    last[sendSize] = 0x90;
    last[sendSize + 1] = 0x00;
    lastSize = sendSize + 2;
    return answer(env, receive, actual);
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMGetNumberOfSlot(JNIEnv *env, jclass c, jintArray number) {
    jint slots = SLOTS;
    if (!opened) return NOT_DEVICE;
    (*env)->SetIntArrayRegion(env, number, 0, 1, &slots);
    return OK;
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMGetCardResponse(JNIEnv *env, jclass c, jint slot,
        jcharArray receive, jintArray actual, jint reserved) {
    int state = check(slot);
    if (state != OK) return state;
    if (!powered) return POF;
    return answer(env, receive, actual);
}

JNIEXPORT jint JNICALL Java_com_quanotra_cell_device_sam_McSam_doSAMNegotiate(JNIEnv *env, jclass c, jint slot,
        jchar pps0, jchar pps1, jint reserved) {
    int state = check(slot);
    if (state != OK) return state;
    return powered ? OK : POF;
}
