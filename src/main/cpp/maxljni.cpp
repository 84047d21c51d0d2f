/** Native side of MaxlJni: passes each call to the Ralnetia MaxL client library (ralnetia.h) and
    keeps the fields of the MaxlSession up to date. **/
#include <atomic>
#include <jni.h>
#include <unistd.h>
#include "ralnetia.h"

/** as in MaxlStatusCode **/
#define MAXL_OK 0
#define MAXL_ERROR 1
#define MAXL_END 2

#define JNI(name) JNIEXPORT JNICALL Java_com_brinera_ralnetia_maxl_MaxlJni_##name

static std::atomic<int> users;
static int instance;

static int apiCtx(JNIEnv *env, jobject session) {
	return env->GetIntField(session, env->GetFieldID(env->GetObjectClass(session), "apiCtx", "I"));
}

static void setInt(JNIEnv *env, jobject o, const char *name, int value) {
	env->SetIntField(o, env->GetFieldID(env->GetObjectClass(o), name, "I"), value);
}

static std::string str(JNIEnv *env, jstring s) {
	const char *c = env->GetStringUTFChars(s, NULL);
	std::string r(c);
	env->ReleaseStringUTFChars(s, c);
	return r;
}

static jobjectArray array(JNIEnv *env, int n, const char *type) {
	return env->NewObjectArray(n, env->FindClass(type), NULL);
}

extern "C" {

jint JNI(start)(JNIEnv *, jobject) {
	if (users++ == 0) instance = ral_start();
	return 0;
}

void JNI(stop)(JNIEnv *, jobject) {
	if (--users == 0) ral_stop();
}

jobject JNI(sessionCreate)(JNIEnv *env, jobject, jstring user, jstring pwd, jstring server) {
	jobject session = env->AllocObject(env->FindClass("com/brinera/ralnetia/maxl/MaxlSession"));
	int ctx = ral_login(str(env, user), str(env, pwd), str(env, server));
	setInt(env, session, "apiCtx", ctx);
	setInt(env, session, "apiInst", instance);
	setInt(env, session, "status", ctx ? MAXL_OK : MAXL_ERROR);
	return session;
}

jint JNI(sessionDestroy)(JNIEnv *env, jobject, jobject session) {
	return ral_logout(apiCtx(env, session)) ? MAXL_ERROR : MAXL_OK;
}

jint JNI(exec)(JNIEnv *env, jobject, jobject session, jstring statement) {
	int ctx = apiCtx(env, session), rows, cols;
	int status = ral_exec(ctx, str(env, statement)) ? MAXL_ERROR : MAXL_OK;
	ral_result_size(ctx, &rows, &cols);
	jobjectArray names = array(env, cols, "java/lang/String"), types = array(env, cols, "java/lang/String");
	for (int j = 0; j < cols; j++) {
		env->SetObjectArrayElement(names, j, env->NewStringUTF(ral_column_name(ctx, j)));
		env->SetObjectArrayElement(types, j, env->NewStringUTF(ral_column_type(ctx, j)));
	}
	jclass c = env->GetObjectClass(session);
	env->SetObjectField(session, env->GetFieldID(c, "columnNames", "[Ljava/lang/String;"), names);
	env->SetObjectField(session, env->GetFieldID(c, "columnTypes", "[Ljava/lang/String;"), types);
	setInt(env, session, "rows", rows);
	setInt(env, session, "cols", cols);
	setInt(env, session, "status", status);
	return status;
}

jobject JNI(messageFetch)(JNIEnv *env, jobject, jobject session) {
	RalMessage m;
	bool found = ral_next_message(apiCtx(env, session), &m);
	setInt(env, session, "status", found ? MAXL_OK : MAXL_END);
	if (!found) return NULL;
	jclass c = env->FindClass("com/brinera/ralnetia/maxl/MaxlMessage");
	return env->NewObject(c, env->GetMethodID(c, "<init>", "(IILjava/lang/String;)V"), m.level, m.number,
			env->NewStringUTF(m.text.c_str()));
}

jobjectArray JNI(outputColumn)(JNIEnv *env, jobject, jobject session, jint col) {
	int ctx = apiCtx(env, session), rows, cols;
	ral_result_size(ctx, &rows, &cols);
	jobjectArray values = array(env, rows, "java/lang/Object");
	for (int i = 0; i < rows; i++)
		env->SetObjectArrayElement(values, i, env->NewStringUTF(ral_cell(ctx, i, col)));
	return values;
}

jobjectArray JNI(outputNextRecord)(JNIEnv *env, jobject, jobject session) {
	int ctx = apiCtx(env, session), row = ral_next_record(ctx), rows, cols;
	setInt(env, session, "status", row < 0 ? MAXL_END : MAXL_OK);
	if (row < 0) return NULL;
	ral_result_size(ctx, &rows, &cols);
	jobjectArray values = array(env, cols, "java/lang/Object");
	for (int j = 0; j < cols; j++)
		env->SetObjectArrayElement(values, j, env->NewStringUTF(ral_cell(ctx, row, j)));
	return values;
}

void JNI(die)(JNIEnv *, jobject) {
	_exit(1);
}

}
