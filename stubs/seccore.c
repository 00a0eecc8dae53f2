/* Stand-in for the native seccore library: SecurityCore.GetKey answers NULL. It holds no key and
   decodes nothing, so every certificate check against that key refuses. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_gr_java_1conf_natnag_sc_SecurityCore_GetKey(JNIEnv *env, jobject self, jstring appId, jint length)
{
    return NULL;
}
