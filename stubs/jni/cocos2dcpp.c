/*
 * Stand-in for the game's native library (libcocos2dcpp.so), the cocos2d-x C++ side that
 * AppActivity's native methods reach. The engine and the game are not rebuilt: this library
 * only prints each code that Java hands it, as "cbAd 100" or "cbReview 1", on System.out.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, jint code) {
	char line[64];
	snprintf(line, sizeof line, "%s %d", name, (int) code);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
			"println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_LWorld_AppActivity_cbAd(JNIEnv *env, jclass cls, jint result) {
	print(env, "cbAd", result);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_LWorld_AppActivity_cbReview(JNIEnv *env, jclass cls, jint result) {
	print(env, "cbReview", result);
}
