/*
 * Stand-in for the native library "kinfoc", which can't be had here. It provides the one native
 * method the SDK calls, KInfocClientNative.getData: it packs the table name, the record's data and
 * the public data into one packet as text lines ("table=...", "data=...", "public=..."), which the
 * stats stand-in in stubs/ reads back. The build compiles it into libkinfoc.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (c != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jbyteArray JNICALL
Java_com_drarivik_common_kinfoc_KInfocClientNative_getData(JNIEnv *env, jobject self, jstring table,
		jstring data, jstring publicData, jint index, jstring filesDir)
{
	const char *t = chars(env, table), *d = chars(env, data), *p = chars(env, publicData);
	jbyteArray packet = NULL;
	if (t != NULL && d != NULL) {
		const char *pub = p == NULL ? "" : p;
		size_t size = strlen(t) + strlen(d) + strlen(pub) + sizeof("table=\ndata=\npublic=\n");
		char *buffer = malloc(size);
		if (buffer != NULL) {
			strcpy(buffer, "table=");
			strcat(buffer, t);
			strcat(buffer, "\ndata=");
			strcat(buffer, d);
			strcat(buffer, "\npublic=");
			strcat(buffer, pub);
			strcat(buffer, "\n");
			jsize length = (jsize) strlen(buffer);
			packet = (*env)->NewByteArray(env, length);
			if (packet != NULL)
				(*env)->SetByteArrayRegion(env, packet, 0, length, (const jbyte *) buffer);
			free(buffer);
		}
	}
	release(env, table, t);
	release(env, data, d);
	release(env, publicData, p);
	return packet;
}
