/*
 * Stand-in for the Hanja and Korean dictionary add-ons' native engine (outside code; not rebuilt
 * here). The build makes libMNDictionaryEngineChKr.so and libMNDictionaryEngineKor.so from it
 * under target/native/addon/; loading it is all the keyboard does with it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
