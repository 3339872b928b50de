// Stands in for the device's libjcrypto (McCrypto.encryptByAES), on OpenSSL libcrypto's AES.
// link: -lcrypto
//
// encryptByAES(source, key, mode): mode 1 encrypts, 0 decrypts; the result is as long as source.
// Whole 16-byte blocks go through AES in ECB, so pieces cut at block bounds (McEncryptedFileDrive
// encrypts 64 KiB at a time) decrypt in one call; a last partial block is XORed with AES(key, 0).
// A key of 16, 24 or 32 bytes is used as it is, any other key as its SHA-256.
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/sha.h>

static int aes_ecb(const unsigned char *key, int keylen, int enc, const unsigned char *in,
		unsigned char *out, int len) {
	const EVP_CIPHER *cipher = keylen == 16 ? EVP_aes_128_ecb() : keylen == 24 ? EVP_aes_192_ecb() : EVP_aes_256_ecb();
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int outl = 0, ok = ctx != NULL && EVP_CipherInit_ex(ctx, cipher, NULL, key, NULL, enc)
		&& EVP_CIPHER_CTX_set_padding(ctx, 0) && EVP_CipherUpdate(ctx, out, &outl, in, len);
	EVP_CIPHER_CTX_free(ctx);
	return ok && outl == len;
}

JNIEXPORT jbyteArray JNICALL Java_com_quanotra_cell_security_McCrypto_encryptByAES(JNIEnv *env,
		jclass cls, jbyteArray source, jbyteArray key, jint mode) {
	if (source == NULL || key == NULL) return NULL;
	jsize len = (*env)->GetArrayLength(env, source), keylen = (*env)->GetArrayLength(env, key);
	unsigned char k[32];
	jbyte *kb = (*env)->GetByteArrayElements(env, key, NULL);
	if (keylen == 16 || keylen == 24 || keylen == 32) {
		memcpy(k, kb, keylen);
	} else {
		SHA256((unsigned char *) kb, keylen, k);
		keylen = 32;
	}
	(*env)->ReleaseByteArrayElements(env, key, kb, JNI_ABORT);

	jbyteArray result = (*env)->NewByteArray(env, len);
	if (result == NULL) return NULL;
	jbyte *in = (*env)->GetByteArrayElements(env, source, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, result, NULL);
	int whole = len - len % 16, ok = 1;
	if (whole > 0) ok = aes_ecb(k, keylen, mode != 0, (unsigned char *) in, (unsigned char *) out, whole);
	if (ok && whole < len) {
		unsigned char zero[16] = {0}, pad[16];
		ok = aes_ecb(k, keylen, 1, zero, pad, 16);
		for (int i = whole; i < len; i++) out[i] = in[i] ^ pad[i - whole];
	}
	(*env)->ReleaseByteArrayElements(env, source, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, result, out, 0);
	return ok ? result : NULL;
}
