/*
 * Stand-in for the product's native crypto libraries (libstrongbox, with libcryptox and libsslx):
 * the native methods of com.minezo.strongbox.CryptoProfile, written from their Java callers
 * against OpenSSL 3's libcrypto.
 *
 * Semantics and paddings (keys are 2048-bit RSA, so every RSA block is 256 bytes):
 * - Public keys: PEM "-----BEGIN PUBLIC KEY-----" (X.509 SubjectPublicKeyInfo).
 *   Private keys: PEM read with PEM_read_bio_PrivateKey and the passphrase given, so encrypted
 *   PKCS#8 ("ENCRYPTED PRIVATE KEY", e.g. PBES2 as made by Java's EncryptedPrivateKeyInfo with
 *   PBEWithHmacSHA256AndAES_256, or openssl pkcs8 -topk8 -v2 aes-256-cbc), plain PKCS#8 and
 *   traditional "RSA PRIVATE KEY" forms all open.
 * - Session key: SESSION_KEY_LEN (80) random bytes at the start of the caller's 256-byte buffer:
 *   bytes 0..31 the AES-256 key, 32..47 the CTR initial counter block (IV), 48..79 the HMAC key
 *   that CryptoProfile copies out. Bytes from 80 on are not written.
 * - jniGenOwnerPubKeyEnc(pub, encOut, keyOut) makes the session key into keyOut and its RSA
 *   encryption into encOut; jniGenUserPubKeyEnc(pub, sessionKey, encOut) encrypts the first 80
 *   bytes of sessionKey. RSA padding: PKCS#1 OAEP, SHA-1 and MGF1-SHA-1, no label (OpenSSL's
 *   OAEP default; Java "RSA/ECB/OAEPWithSHA-1AndMGF1Padding").
 * - jniRSAPrivKeyDecrypt(priv, pass, in, out, hasSpace): false when the key does not open with
 *   the passphrase. With hasSpace false it only checks that the key opens (the input, all zero
 *   in the caller, is not used) and returns true. With hasSpace true it OAEP-decrypts the first
 *   256 bytes of in and writes the 80 recovered bytes to the start of out; false on any failure.
 * - jniRSAPubKeyDecrypt(pub, enc, len, out): verify-recover of enc[0..len) with the public key,
 *   RSA_PKCS1_PADDING (PKCS#1 v1.5 signature block, type 01) and no digest: the bytes that were
 *   signed come out as they are (no DigestInfo is expected or stripped) and are written to the
 *   start of out. len must be the key size (256). Java makes such a block with Cipher
 *   "RSA/ECB/PKCS1Padding" in ENCRYPT_MODE with the private key, or Signature "NONEwithRSA".
 *   The caller passes no padding value (timestamp_rsa_padding is read and dropped), so this one
 *   padding is always used.
 * - jniAESEncryptInit/jniAESDecryptInit(key): AES-256-CTR with the key and IV above; the context
 *   is kept per thread (one for encrypting, one for decrypting) until the next Init on that
 *   thread. jniAES256CTREncrypt/Decrypt(in, out, len, isLast) write len bytes to out and return
 *   len, or -1 without an Init. CTR has no padding, so isLast flushes nothing and is ignored.
 * - jniCalcHMAC(path, from, to, key, keyLen, out): HMAC-SHA-512 of the file's bytes
 *   [from, to) (to is an end offset, the footer offset), 64 bytes to out; false when the file
 *   cannot be read that far.
 * - jniSHA256(in, out): SHA-256 of all of in, 32 bytes to out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/core_names.h>

#define SESSION_KEY_LEN 80

static __thread EVP_CIPHER_CTX *encCtx;
static __thread EVP_CIPHER_CTX *decCtx;

static int passCallback(char *buf, int size, int rwflag, void *u) {
    int len = (int) strlen((const char *) u);
    if (len > size) {
        len = size;
    }
    memcpy(buf, u, len);
    return len;
}

static EVP_PKEY *readPubKey(JNIEnv *env, jstring pem) {
    EVP_PKEY *pkey = NULL;
    const char *str;
    BIO *bio;
    if (pem == NULL) {
        return NULL;
    }
    str = (*env)->GetStringUTFChars(env, pem, NULL);
    bio = BIO_new_mem_buf(str, -1);
    if (bio != NULL) {
        pkey = PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL);
        BIO_free(bio);
    }
    (*env)->ReleaseStringUTFChars(env, pem, str);
    return pkey;
}

static EVP_PKEY *readPrivKey(JNIEnv *env, jstring pem, jstring pass) {
    EVP_PKEY *pkey = NULL;
    const char *str, *pw;
    BIO *bio;
    if (pem == NULL || pass == NULL) {
        return NULL;
    }
    str = (*env)->GetStringUTFChars(env, pem, NULL);
    pw = (*env)->GetStringUTFChars(env, pass, NULL);
    bio = BIO_new_mem_buf(str, -1);
    if (bio != NULL) {
        pkey = PEM_read_bio_PrivateKey(bio, NULL, passCallback, (void *) pw);
        BIO_free(bio);
    }
    (*env)->ReleaseStringUTFChars(env, pass, pw);
    (*env)->ReleaseStringUTFChars(env, pem, str);
    return pkey;
}

/* OAEP-encrypts the session key with the PEM public key into out (256 bytes). */
static jboolean encryptSessionKey(JNIEnv *env, jstring pubKey, const unsigned char *key, jbyteArray out) {
    unsigned char enc[1024];
    size_t encLen = sizeof(enc);
    jboolean ok = JNI_FALSE;
    EVP_PKEY_CTX *ctx = NULL;
    EVP_PKEY *pkey = readPubKey(env, pubKey);
    if (pkey != NULL && out != NULL && (ctx = EVP_PKEY_CTX_new(pkey, NULL)) != NULL
            && EVP_PKEY_encrypt_init(ctx) > 0
            && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) > 0
            && EVP_PKEY_encrypt(ctx, enc, &encLen, key, SESSION_KEY_LEN) > 0
            && (jsize) encLen <= (*env)->GetArrayLength(env, out)) {
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) encLen, (const jbyte *) enc);
        ok = JNI_TRUE;
    }
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(pkey);
    ERR_clear_error();
    return ok;
}

static jboolean cipherInit(JNIEnv *env, EVP_CIPHER_CTX **ctx, jbyteArray aesKey, int enc) {
    unsigned char key[48];
    if (aesKey == NULL || (*env)->GetArrayLength(env, aesKey) < 48) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, aesKey, 0, 48, (jbyte *) key);
    if (*ctx == NULL && (*ctx = EVP_CIPHER_CTX_new()) == NULL) {
        return JNI_FALSE;
    }
    if (EVP_CipherInit_ex(*ctx, EVP_aes_256_ctr(), NULL, key, key + 32, enc) <= 0) {
        ERR_clear_error();
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static jint cipherUpdate(JNIEnv *env, EVP_CIPHER_CTX *ctx, jbyteArray in, jbyteArray out, jint dataLen) {
    jbyte *inBuf, *outBuf;
    int outLen = -1;
    if (ctx == NULL || in == NULL || out == NULL || dataLen < 0
            || (*env)->GetArrayLength(env, in) < dataLen || (*env)->GetArrayLength(env, out) < dataLen) {
        return -1;
    }
    inBuf = (*env)->GetByteArrayElements(env, in, NULL);
    outBuf = (*env)->GetByteArrayElements(env, out, NULL);
    if (EVP_CipherUpdate(ctx, (unsigned char *) outBuf, &outLen, (const unsigned char *) inBuf, dataLen) <= 0) {
        outLen = -1;
        ERR_clear_error();
    }
    (*env)->ReleaseByteArrayElements(env, out, outBuf, 0);
    (*env)->ReleaseByteArrayElements(env, in, inBuf, JNI_ABORT);
    return outLen;
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniInitOpenSSL(JNIEnv *env, jclass cls) {
    return OPENSSL_init_crypto(OPENSSL_INIT_LOAD_CRYPTO_STRINGS, NULL) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniAESEncryptInit(JNIEnv *env, jobject obj, jbyteArray aesKey) {
    return cipherInit(env, &encCtx, aesKey, 1);
}

JNIEXPORT jint JNICALL Java_com_minezo_strongbox_CryptoProfile_jniAES256CTREncrypt(JNIEnv *env, jobject obj,
        jbyteArray inBuffer, jbyteArray outBuffer, jint dataLen, jboolean isLast) {
    return cipherUpdate(env, encCtx, inBuffer, outBuffer, dataLen);
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniAESDecryptInit(JNIEnv *env, jobject obj, jbyteArray aesKey) {
    return cipherInit(env, &decCtx, aesKey, 0);
}

JNIEXPORT jint JNICALL Java_com_minezo_strongbox_CryptoProfile_jniAES256CTRDecrypt(JNIEnv *env, jobject obj,
        jbyteArray inBuffer, jbyteArray outBuffer, jint dataLen, jboolean isLast) {
    return cipherUpdate(env, decCtx, inBuffer, outBuffer, dataLen);
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniGenUserPubKeyEnc(JNIEnv *env, jobject obj,
        jstring pubKey, jbyteArray seed, jbyteArray pkBytes) {
    unsigned char key[SESSION_KEY_LEN];
    if (seed == NULL || (*env)->GetArrayLength(env, seed) < SESSION_KEY_LEN) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, seed, 0, SESSION_KEY_LEN, (jbyte *) key);
    return encryptSessionKey(env, pubKey, key, pkBytes);
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniGenOwnerPubKeyEnc(JNIEnv *env, jobject obj,
        jstring pubKey, jbyteArray seed, jbyteArray pkBytes) {
    unsigned char key[SESSION_KEY_LEN];
    if (pkBytes == NULL || (*env)->GetArrayLength(env, pkBytes) < SESSION_KEY_LEN
            || RAND_bytes(key, SESSION_KEY_LEN) <= 0) {
        return JNI_FALSE;
    }
    (*env)->SetByteArrayRegion(env, pkBytes, 0, SESSION_KEY_LEN, (const jbyte *) key);
    return encryptSessionKey(env, pubKey, key, seed);
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniCalcHMAC(JNIEnv *env, jclass cls,
        jstring filePath, jint offset, jlong footerLen, jbyteArray key, jint keyLen, jbyteArray hash) {
    unsigned char buf[65536], keyBuf[1024], mac[EVP_MAX_MD_SIZE];
    size_t macLen = 0;
    long long remaining = (long long) footerLen - offset;
    jboolean ok = JNI_FALSE;
    const char *path;
    FILE *fp;
    EVP_MAC *hmac;
    EVP_MAC_CTX *ctx = NULL;
    OSSL_PARAM params[2];
    if (filePath == NULL || key == NULL || hash == NULL || offset < 0 || remaining < 0 || keyLen < 0
            || keyLen > (jint) sizeof(keyBuf) || (*env)->GetArrayLength(env, key) < keyLen
            || (*env)->GetArrayLength(env, hash) < 64) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, key, 0, keyLen, (jbyte *) keyBuf);
    path = (*env)->GetStringUTFChars(env, filePath, NULL);
    fp = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (fp == NULL) {
        return JNI_FALSE;
    }
    params[0] = OSSL_PARAM_construct_utf8_string(OSSL_MAC_PARAM_DIGEST, "SHA512", 0);
    params[1] = OSSL_PARAM_construct_end();
    hmac = EVP_MAC_fetch(NULL, "HMAC", NULL);
    if (hmac != NULL && (ctx = EVP_MAC_CTX_new(hmac)) != NULL
            && EVP_MAC_init(ctx, keyBuf, keyLen, params) > 0 && fseeko(fp, offset, SEEK_SET) == 0) {
        while (remaining > 0) {
            size_t n = fread(buf, 1, remaining < (long long) sizeof(buf) ? (size_t) remaining : sizeof(buf), fp);
            if (n == 0 || EVP_MAC_update(ctx, buf, n) <= 0) {
                break;
            }
            remaining -= n;
        }
        if (remaining == 0 && EVP_MAC_final(ctx, mac, &macLen, sizeof(mac)) > 0 && macLen == 64) {
            (*env)->SetByteArrayRegion(env, hash, 0, 64, (const jbyte *) mac);
            ok = JNI_TRUE;
        }
    }
    EVP_MAC_CTX_free(ctx);
    EVP_MAC_free(hmac);
    fclose(fp);
    ERR_clear_error();
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniRSAPrivKeyDecrypt(JNIEnv *env, jclass cls,
        jstring prvKey, jstring passphrase, jbyteArray input, jbyteArray output, jboolean hasSpace) {
    unsigned char in[1024], dec[1024];
    size_t decLen = sizeof(dec);
    int keySize;
    jboolean ok = JNI_FALSE;
    EVP_PKEY_CTX *ctx = NULL;
    EVP_PKEY *pkey = readPrivKey(env, prvKey, passphrase);
    if (pkey == NULL) {
        ERR_clear_error();
        return JNI_FALSE;
    }
    if (!hasSpace) {
        EVP_PKEY_free(pkey);
        return JNI_TRUE;
    }
    keySize = EVP_PKEY_get_size(pkey);
    if (input != NULL && output != NULL && keySize > 0 && keySize <= (int) sizeof(in)
            && (*env)->GetArrayLength(env, input) >= keySize) {
        (*env)->GetByteArrayRegion(env, input, 0, keySize, (jbyte *) in);
        if ((ctx = EVP_PKEY_CTX_new(pkey, NULL)) != NULL && EVP_PKEY_decrypt_init(ctx) > 0
                && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) > 0
                && EVP_PKEY_decrypt(ctx, dec, &decLen, in, keySize) > 0
                && (jsize) decLen <= (*env)->GetArrayLength(env, output)) {
            (*env)->SetByteArrayRegion(env, output, 0, (jsize) decLen, (const jbyte *) dec);
            ok = JNI_TRUE;
        }
    }
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(pkey);
    ERR_clear_error();
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniRSAPubKeyDecrypt(JNIEnv *env, jclass cls,
        jstring pubKey, jbyteArray enc, jint base64_len, jbyteArray dec) {
    unsigned char in[1024], out[1024];
    size_t outLen = sizeof(out);
    jboolean ok = JNI_FALSE;
    EVP_PKEY_CTX *ctx = NULL;
    EVP_PKEY *pkey = readPubKey(env, pubKey);
    if (pkey != NULL && enc != NULL && dec != NULL && base64_len > 0 && base64_len <= (jint) sizeof(in)
            && (*env)->GetArrayLength(env, enc) >= base64_len) {
        (*env)->GetByteArrayRegion(env, enc, 0, base64_len, (jbyte *) in);
        if ((ctx = EVP_PKEY_CTX_new(pkey, NULL)) != NULL && EVP_PKEY_verify_recover_init(ctx) > 0
                && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) > 0
                && EVP_PKEY_verify_recover(ctx, out, &outLen, in, base64_len) > 0
                && (jsize) outLen <= (*env)->GetArrayLength(env, dec)) {
            (*env)->SetByteArrayRegion(env, dec, 0, (jsize) outLen, (const jbyte *) out);
            ok = JNI_TRUE;
        }
    }
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(pkey);
    ERR_clear_error();
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_minezo_strongbox_CryptoProfile_jniSHA256(JNIEnv *env, jclass cls, jbyteArray seed, jbyteArray dig) {
    unsigned char md[32];
    jbyte *buf;
    jsize len;
    int ok;
    if (seed == NULL || dig == NULL || (*env)->GetArrayLength(env, dig) < 32) {
        return JNI_FALSE;
    }
    len = (*env)->GetArrayLength(env, seed);
    buf = (*env)->GetByteArrayElements(env, seed, NULL);
    ok = EVP_Digest(buf, len, md, NULL, EVP_sha256(), NULL);
    (*env)->ReleaseByteArrayElements(env, seed, buf, JNI_ABORT);
    if (!ok) {
        return JNI_FALSE;
    }
    (*env)->SetByteArrayRegion(env, dig, 0, 32, (const jbyte *) md);
    return JNI_TRUE;
}
