/* Stand-in for the game's native library libcocos2dcpp (the Cocos2d-x engine and the game's C++
 * code are not part of this project): executeCpp only prints the name of the method it is asked
 * to run. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_executeCpp(JNIEnv *env, jclass cls, jstring method) {
    const char *name = (*env)->GetStringUTFChars(env, method, NULL);
    printf("executeCpp: %s\n", name);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, method, name);
}
