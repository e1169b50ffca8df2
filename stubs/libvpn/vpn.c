/*
 * libvpn stand-in: the native VPN engine behind net.zenlevik.vpn.NativeLib (System.loadLibrary("vpn")) and the
 * security gateway it talks to. The real engine and gateway cannot be had; this library keeps NativeLib unchanged
 * and implements every native the program calls under its JNI name, calling the NativeCallback handed to start2 the way the engine
 * does (analysis/area-vpn.md sections 2.1-2.3):
 *
 *   start2, login session (no session cookie):  onVpnConnecting -> [onVpnLogin] -> the prompts the gateway asks
 *       (challenge, sms, vdi, changepassword) -> onVpnGetaccessmode / onVpnResource / onVpnBookmark / onVpnCvGlobal /
 *       onVpnCvUser / onVpnSSO -> onVpnConnected; a wrong or cancelled answer -> onVpnConnectFailed(code).
 *       With login.handover=1 a login session then ends on an engine thread (onVpnDisconnecting ->
 *       onVpnDisconnected(0)), and the app opens the tunnel session with the issued cookie.
 *   start2 with a session cookie: the cookie must be the one issued (or listed in session.accept); a tunnel session
 *       (flags other than login.flags) gets onVpnConfigRequest(tunnel lines); then onVpnConnected, and traffic
 *       counters grow (getStats). A gateway-configuration session (login flags) hands over like a login session.
 *   stop: onVpnDisconnecting -> status 0 -> onVpnDisconnected(0); also after a hand-over that no
 *       session has followed yet (the gateway session is still the app's until the tunnel session takes it).
 * start2 runs the session on the calling Java thread and returns 0 once it is connected or has failed; callbacks from
 * the engine's own thread attach it to the JVM.
 *
 * What the gateway decides comes from a gateway description file: the file named by the environment variable
 * SECURITY_GATEWAY, else stubs/libvpn/gateway.conf (relative to the working directory). It is re-read on every start2.
 * Format: one "key=value" per line; '#' starts a comment line; a key may repeat (its values are joined with '\n').
 * Keys:
 *   gateway.host                  host name the gateway answers to (empty = any)       -> else code.unreachable
 *   fail                          non-zero: every start2 fails with this code
 *   user.<name>.password          account and its password (the login answer's f1)
 *   user.<name>.f2 / .f3          answers of the login page's steps 2 and 3 (multi-step policies; default none)
 *   user.<name>.prompts           prompts after the password, comma separated: challenge, sms, vdi, changepassword,
 *                                 devreg (onVpnDevReg with login.request; any device name), smx, syferlock
 *   user.<name>.challenge / .sms / .smx / .syferlock   accepted answer (f1) of that prompt (smx: the hash;
 *                                 syferlock: the grid PIN, after an account step that must name the login user)
 *   user.<name>.smx.request       SMX JSON of onVpnSmx;  user.<name>.syferlock.grid: the 108 grid characters
 *   user.<name>.vdi               accepted VDI answer "user:password" (username and f1)
 *   user.<name>.changepassword    reason code passed to onVpnChangePassword; the new password (f1) is then kept
 *   user.<name>.cert / .certpass  1: the login also needs a client certificate (start2's certPath readable, certPass
 *                                 equal to certpass), else code.bad_cert (default 80, "certificate required")
 *   login.request                 JSON the gateway sends with onVpnLogin (policies; see app.auth.AuthInfo.parse)
 *   login.flags                   start2 flags of login/gateway-configuration sessions (the app uses 21696; tunnel
 *                                 sessions use others and get onVpnConfigRequest)
 *   login.handover                1: such a session ends itself after connected (hand-over to the tunnel session);
 *                                 user.<name>.handover overrides it for that user
 *   login.handover_ms             delay of that end in milliseconds
 *   challenge.title / challenge.prompt, sms.prompt / sms.message   texts of the prompts
 *   accessmodes                   "name:description;..." (onVpnGetaccessmode)
 *   resources / bookmarks         "gateway_type=2;vpn_allowed=1" (onVpnResource, its keys there / onVpnBookmark)
 *   cv.global / cv.user           client-verification rule XML (onVpnCvGlobal / onVpnCvUser; user.<name>.cv.user:
 *                                 that account's rules); then the login waits up to cv.wait_ms (1000) for a stop
 *   sso                           SSO cookie JSON {"cookies":[{"cookie":..,"domain":..}]} (onVpnSSO)
 *   session.prefix                start of issued session cookies; session.accept: further accepted cookies
 *   tunnel                        one tun configuration line per value (IPv4Address:, AllRoutes:, DnsServers:, ...)
 *   stats.tx_rate / stats.rx_rate bytes per second counted while connected
 *   ifconfig                      name,ip,mask;... (getIfconfig)
 *   resource_flags, mp_flags      answers of the getters of the same names
 *   host.<name>                   IPv4 address resolveHost / tcpProxyEntryCreate give for a host
 *   accessmode.<name>.result      setAccessMode result for that mode (default 0)
 *   vsite.<path>                  body served by vsiteRequest for "GET <path> HTTP/1.1"
 *   vsite.after.<path>            "<earlier path> <body>": <path> gets this body instead once <earlier path> was
 *                                 requested (since start2), e.g. a desktop reads ready only after its power-up request
 *   sso_info                      two values, "a|b" (getSsoInfo)
 *   audit_log                     file that auditLog lines are appended to
 *   code.unreachable, code.bad_login, code.canceled, code.bad_session   connect-failed codes
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>
#include <arpa/inet.h>

#define MAX_ENTRIES 512

static JavaVM *g_vm;
static jobject g_cb;                 /* global ref of the NativeCallback of the current session */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int g_status;        /* 0 stopped, 1 connecting, 2 connected, 3 disconnecting, 4 reconnecting */
static char g_cookie[256];
static char g_user[128];
static long long g_connected_ms;     /* when the session came up; 0 while not connected */
static long long g_tx_base, g_rx_base;
static volatile int g_handed_over;   /* a login session handed over; no session has started since (stop ends it) */

static char *g_keys[MAX_ENTRIES];
static char *g_vals[MAX_ENTRIES];
static int g_count;
static int g_loaded;
static char g_asked[16384] = "\n"; /* vsite paths requested since start2, each followed by '\n' */

/* ---- gateway description ---- */

static void conf_clear(void) {
    for (int i = 0; i < g_count; i++) {
        free(g_keys[i]);
        free(g_vals[i]);
    }
    g_count = 0;
    strcpy(g_asked, "\n");
}

static void conf_load(void) {
    const char *path = getenv("SECURITY_GATEWAY");
    if (path == NULL || *path == 0) {
        path = "stubs/libvpn/gateway.conf";
    }
    conf_clear();
    g_loaded = 1;
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        fprintf(stderr, "libvpn: no gateway description %s\n", path);
        return;
    }
    char line[8192];
    while (fgets(line, sizeof line, f) != NULL && g_count < MAX_ENTRIES) {
        size_t n = strlen(line);
        while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) {
            line[--n] = 0;
        }
        if (line[0] == '#' || line[0] == 0) {
            continue;
        }
        char *eq = strchr(line, '=');
        if (eq == NULL) {
            continue;
        }
        *eq = 0;
        g_keys[g_count] = strdup(line);
        g_vals[g_count] = strdup(eq + 1);
        g_count++;
    }
    fclose(f);
}

static const char *conf(const char *key, const char *def) {
    if (!g_loaded) {
        conf_load();
    }
    for (int i = 0; i < g_count; i++) {
        if (strcmp(g_keys[i], key) == 0) {
            return g_vals[i];
        }
    }
    return def;
}

static const char *confu(const char *user, const char *item, const char *def) {
    char key[256];
    snprintf(key, sizeof key, "user.%s.%s", user, item);
    return conf(key, def);
}

/* Passwords changed through the engine; they outlive the re-reading of the description file. */
static char g_pw_user[32][128];
static char g_pw_val[32][256];
static int g_pw_count;

static const char *password_of(const char *user) {
    for (int i = 0; i < g_pw_count; i++) {
        if (strcmp(g_pw_user[i], user) == 0) {
            return g_pw_val[i];
        }
    }
    return confu(user, "password", "\x01");
}

static void set_password(const char *user, const char *pw) {
    int i = 0;
    while (i < g_pw_count && strcmp(g_pw_user[i], user) != 0) {
        i++;
    }
    if (i == 32) {
        return;
    }
    if (i == g_pw_count) {
        g_pw_count++;
    }
    snprintf(g_pw_user[i], sizeof g_pw_user[i], "%s", user);
    snprintf(g_pw_val[i], sizeof g_pw_val[i], "%s", pw);
}

static long conf_long(const char *key, long def) {
    const char *v = conf(key, NULL);
    return v != NULL && *v ? strtol(v, NULL, 0) : def;
}

/* All values of a repeated key joined with sep (malloc'ed). */
static char *conf_join(const char *key, const char *sep) {
    size_t len = 1;
    for (int i = 0; i < g_count; i++) {
        if (strcmp(g_keys[i], key) == 0) {
            len += strlen(g_vals[i]) + strlen(sep);
        }
    }
    char *out = calloc(len, 1);
    for (int i = 0; i < g_count; i++) {
        if (strcmp(g_keys[i], key) == 0) {
            if (*out) {
                strcat(out, sep);
            }
            strcat(out, g_vals[i]);
        }
    }
    return out;
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* ---- calling the NativeCallback ---- */

static JNIEnv *env_for_thread(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
        *attached = 1;
    }
    return env;
}

static void check_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    if (g_cb == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, g_cb);
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    check_exception(env);
    return id;
}

/* int callback with no argument (sig "()I"), one int ("(I)I") or one String ("(Ljava/lang/String;)I"). */
static int cb_int(JNIEnv *env, const char *name, const char *sig, int iarg, const char *sarg) {
    jmethodID id = method(env, name, sig);
    if (id == NULL) {
        return -1;
    }
    jint r;
    if (strcmp(sig, "()I") == 0) {
        r = (*env)->CallIntMethod(env, g_cb, id);
    } else if (strcmp(sig, "(I)I") == 0) {
        r = (*env)->CallIntMethod(env, g_cb, id, (jint) iarg);
    } else {
        jstring s = (*env)->NewStringUTF(env, sarg ? sarg : "");
        r = (*env)->CallIntMethod(env, g_cb, id, s);
        (*env)->DeleteLocalRef(env, s);
    }
    check_exception(env);
    return r;
}

/* String callback; nargs strings (0-2) or, with sig "(I)Ljava/lang/String;", one int. Result is malloc'ed. */
static char *cb_str(JNIEnv *env, const char *name, const char *sig, const char *a, const char *b, int iarg) {
    jmethodID id = method(env, name, sig);
    if (id == NULL) {
        return strdup("");
    }
    jstring r;
    jstring ja = NULL, jb = NULL;
    if (strcmp(sig, "()Ljava/lang/String;") == 0) {
        r = (jstring) (*env)->CallObjectMethod(env, g_cb, id);
    } else if (strcmp(sig, "(I)Ljava/lang/String;") == 0) {
        r = (jstring) (*env)->CallObjectMethod(env, g_cb, id, (jint) iarg);
    } else if (strcmp(sig, "(Ljava/lang/String;)Ljava/lang/String;") == 0) {
        ja = (*env)->NewStringUTF(env, a ? a : "");
        r = (jstring) (*env)->CallObjectMethod(env, g_cb, id, ja);
    } else {
        ja = (*env)->NewStringUTF(env, a ? a : "");
        jb = (*env)->NewStringUTF(env, b ? b : "");
        r = (jstring) (*env)->CallObjectMethod(env, g_cb, id, ja, jb);
    }
    check_exception(env);
    char *out;
    if (r == NULL) {
        out = strdup("");
    } else {
        const char *c = (*env)->GetStringUTFChars(env, r, NULL);
        out = strdup(c);
        (*env)->ReleaseStringUTFChars(env, r, c);
        (*env)->DeleteLocalRef(env, r);
    }
    if (ja) (*env)->DeleteLocalRef(env, ja);
    if (jb) (*env)->DeleteLocalRef(env, jb);
    return out;
}

/* Value of key:"value"; in an AuthRequestBuilder answer, copied into out ("" when absent). */
static void answer_field(const char *answer, const char *key, char *out, size_t size) {
    char pat[32];
    snprintf(pat, sizeof pat, "%s:\"", key);
    out[0] = 0;
    const char *p = answer;
    while ((p = strstr(p, pat)) != NULL) {
        if (p == answer || p[-1] == ';') {
            p += strlen(pat);
            const char *e = strchr(p, '"');
            size_t n = e ? (size_t) (e - p) : strlen(p);
            if (n >= size) n = size - 1;
            memcpy(out, p, n);
            out[n] = 0;
            return;
        }
        p++;
    }
}

static int is_canceled(const char *answer) {
    return strstr(answer, "error:\"canceled\"") != NULL;
}

static void set_status(int s) {
    pthread_mutex_lock(&g_lock);
    g_status = s;
    if (s == 2) {
        g_connected_ms = now_ms();
    } else if (g_connected_ms != 0) {
        long long secs = now_ms() - g_connected_ms;
        g_tx_base += secs * conf_long("stats.tx_rate", 0) / 1000;
        g_rx_base += secs * conf_long("stats.rx_rate", 0) / 1000;
        g_connected_ms = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

static void fail(JNIEnv *env, int code) {
    set_status(0);
    cb_int(env, "onVpnConnectFailed", "(I)I", code, NULL);
}

static void disconnect(JNIEnv *env, int code) {
    if (g_status == 0) {
        if (g_handed_over) {
            /* the handed-over login session, its tunnel session not started (e.g. no VPN consent): it ends here */
            g_handed_over = 0;
            cb_int(env, "onVpnDisconnecting", "()I", 0, NULL);
            cb_int(env, "onVpnDisconnected", "(I)I", code, NULL);
        }
        return;
    }
    set_status(3);
    cb_int(env, "onVpnDisconnecting", "()I", 0, NULL);
    set_status(0);
    cb_int(env, "onVpnDisconnected", "(I)I", code, NULL);
}

static void *handover_thread(void *arg) {
    (void) arg;
    usleep((useconds_t) conf_long("login.handover_ms", 200) * 1000);
    int attached;
    JNIEnv *env = env_for_thread(&attached);
    if (g_status == 2) {
        g_handed_over = 1;
        disconnect(env, 0);
    }
    if (attached) {
        (*g_vm)->DetachCurrentThread(g_vm);
    }
    return NULL;
}

/* A login/configuration session that came up ends itself on an engine thread when login.handover is set. */
static void start_handover(int login_flags) {
    if (login_flags && atol(confu(g_user, "handover", conf("login.handover", "0"))) != 0) {
        pthread_t t;
        pthread_create(&t, NULL, handover_thread, NULL);
        pthread_detach(t);
    }
}

/* One prompt of the gateway; 0 when the answer is accepted. */
static int run_prompt(JNIEnv *env, const char *prompt) {
    char f1[256], uname[256];
    char *answer;
    if (strcmp(prompt, "challenge") == 0) {
        answer = cb_str(env, "onVpnChallenge", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
                        conf("challenge.title", ""), conf("challenge.prompt", ""), 0);
    } else if (strcmp(prompt, "sms") == 0) {
        answer = cb_str(env, "onVpnSms", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
                        conf("sms.prompt", ""), conf("sms.message", ""), 0);
    } else if (strcmp(prompt, "vdi") == 0) {
        answer = cb_str(env, "onVpnVdiAuth", "()Ljava/lang/String;", NULL, NULL, 0);
    } else if (strcmp(prompt, "changepassword") == 0) {
        answer = cb_str(env, "onVpnChangePassword", "(I)Ljava/lang/String;", NULL, NULL,
                        atoi(confu(g_user, "changepassword", "0")));
    } else if (strcmp(prompt, "devreg") == 0) {
        answer = cb_str(env, "onVpnDevReg", "(Ljava/lang/String;)Ljava/lang/String;", conf("login.request", "{}"), NULL, 0);
    } else if (strcmp(prompt, "smx") == 0) {
        answer = cb_str(env, "onVpnSmx", "(Ljava/lang/String;)Ljava/lang/String;", confu(g_user, "smx.request", "{}"), NULL, 0);
    } else if (strcmp(prompt, "syferlock") == 0) {
        /* The account step must name the login user; then the grid PIN. */
        answer = cb_str(env, "onVpnSyferlockAuth", "(Ljava/lang/String;)Ljava/lang/String;", "", NULL, 0);
        answer_field(answer, "username", uname, sizeof uname);
        int ok = !is_canceled(answer) && strcmp(uname, g_user) == 0;
        free(answer);
        if (!ok) {
            return (int) (uname[0] ? conf_long("code.bad_login", 1) : conf_long("code.canceled", 41));
        }
        answer = cb_str(env, "onVpnSyferlockLogin", "(Ljava/lang/String;)Ljava/lang/String;",
                        confu(g_user, "syferlock.grid", ""), NULL, 0);
    } else {
        return 0;
    }
    int rc = -1;
    answer_field(answer, "f1", f1, sizeof f1);
    answer_field(answer, "username", uname, sizeof uname);
    if (is_canceled(answer)) {
        rc = (int) conf_long("code.canceled", 41);
    } else if (strcmp(prompt, "vdi") == 0) {
        char expect[512];
        snprintf(expect, sizeof expect, "%s:%s", uname, f1);
        rc = strcmp(expect, confu(g_user, "vdi", "")) == 0 ? 0 : (int) conf_long("code.bad_login", 1);
    } else if (strcmp(prompt, "devreg") == 0) {
        answer_field(answer, "devname", f1, sizeof f1);
        rc = f1[0] ? 0 : (int) conf_long("code.bad_login", 1);
    } else if (strcmp(prompt, "changepassword") == 0) {
        rc = f1[0] ? 0 : (int) conf_long("code.bad_login", 1);
        if (rc == 0) {
            /* The gateway keeps the new password for this run of the engine. */
            set_password(g_user, f1);
        }
    } else {
        rc = strcmp(f1, confu(g_user, prompt, "\x01")) == 0 ? 0 : (int) conf_long("code.bad_login", 1);
    }
    free(answer);
    return rc;
}

/* The callbacks after a good login; non-zero when client-verification rules were sent. */
static int after_login(JNIEnv *env) {
    const char *v;
    int cv = 0;
    if ((v = conf("accessmodes", NULL)) != NULL) cb_int(env, "onVpnGetaccessmode", "(Ljava/lang/String;)I", 0, v);
    if ((v = conf("resources", NULL)) != NULL) cb_int(env, "onVpnResource", "(Ljava/lang/String;)I", 0, v);
    if ((v = conf("bookmarks", NULL)) != NULL) cb_int(env, "onVpnBookmark", "(Ljava/lang/String;)I", 0, v);
    if ((v = conf("cv.global", NULL)) != NULL) {
        cb_int(env, "onVpnCvGlobal", "(Ljava/lang/String;)I", 0, v);
        cv = 1;
    }
    if ((v = confu(g_user, "cv.user", conf("cv.user", NULL))) != NULL) {
        cb_int(env, "onVpnCvUser", "(Ljava/lang/String;)I", 0, v);
        cv = 1;
    }
    if ((v = conf("sso", NULL)) != NULL) cb_int(env, "onVpnSSO", "(Ljava/lang/String;)I", 0, v);
    return cv;
}

static int cookie_accepted(const char *cookie) {
    if (g_cookie[0] && strcmp(cookie, g_cookie) == 0) {
        return 1;
    }
    for (int i = 0; i < g_count; i++) {
        if (strcmp(g_keys[i], "session.accept") == 0 && strcmp(g_vals[i], cookie) == 0) {
            return 1;
        }
    }
    return 0;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *out = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return out;
}

/* ---- NativeLib ---- */

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_start2(JNIEnv *env, jclass cls,
        jstring host, jint port, jstring alias, jstring method_, jstring user, jstring password, jstring a7,
        jstring a8, jstring session, jstring a10, jstring devId, jstring devName, jstring hostInfo, jstring certPath,
        jstring certPass, jstring a16, jint reconnMaxTime, jboolean udp, jboolean encrypt, jint disp, jint reconnCount,
        jint a22, jint serverType, jint flags, jintArray a25, jstring a26, jstring userAgent, jstring clientInfo,
        jstring clientId, jobject callback) {
    (void) cls; (void) port; (void) alias; (void) method_; (void) password; (void) a7; (void) a8; (void) a10;
    (void) devId; (void) devName; (void) hostInfo; (void) a16; (void) reconnMaxTime;
    (void) udp; (void) encrypt; (void) disp; (void) reconnCount; (void) a22; (void) serverType;
    (void) a25; (void) a26; (void) userAgent; (void) clientInfo; (void) clientId;
    (*env)->GetJavaVM(env, &g_vm);
    pthread_mutex_lock(&g_lock);
    conf_load();
    if (g_cb != NULL) {
        (*env)->DeleteGlobalRef(env, g_cb);
    }
    g_cb = (*env)->NewGlobalRef(env, callback);
    pthread_mutex_unlock(&g_lock);

    char *h = jstr(env, host);
    char *u = jstr(env, user);
    char *cookie = jstr(env, session);
    g_handed_over = 0;
    set_status(1);
    cb_int(env, "onVpnConnecting", "()I", 0, NULL);

    const char *gwhost = conf("gateway.host", "");
    /* Login and gateway-configuration sessions carry the login flags; tunnel sessions do not. */
    int login_flags = flags == (jint) conf_long("login.flags", 21696);
    if (conf_long("fail", 0) != 0) {
        fail(env, (int) conf_long("fail", 0));
    } else if (*gwhost && strcmp(gwhost, h) != 0) {
        fail(env, (int) conf_long("code.unreachable", 16));
    } else if (*cookie) {
        /* Tunnel (or gateway-configuration) session opened with a session cookie. */
        if (!cookie_accepted(cookie)) {
            fail(env, (int) conf_long("code.bad_session", 51));
        } else {
            snprintf(g_cookie, sizeof g_cookie, "%s", cookie);
            if (!login_flags) {
                char *tun = conf_join("tunnel", "\n");
                cb_int(env, "onVpnConfigRequest", "(Ljava/lang/String;)I", 0, tun);
                free(tun);
            }
            set_status(2);
            cb_int(env, "onVpnConnected", "()I", 0, NULL);
            start_handover(login_flags);
        }
    } else {
        /* Login session: the login page, then the prompts this account has. */
        char *answer = cb_str(env, "onVpnLogin", "(Ljava/lang/String;)Ljava/lang/String;",
                              conf("login.request", "{}"), NULL, 0);
        char uname[128], f1[256], f2[256], f3[256];
        answer_field(answer, "username", uname, sizeof uname);
        answer_field(answer, "f1", f1, sizeof f1);
        answer_field(answer, "f2", f2, sizeof f2);
        answer_field(answer, "f3", f3, sizeof f3);
        snprintf(g_user, sizeof g_user, "%s", uname[0] ? uname : u);
        int rc = 0;
        if (is_canceled(answer)) {
            rc = (int) conf_long("code.canceled", 41);
        } else if (strcmp(f1, password_of(g_user)) != 0 || strcmp(f2, confu(g_user, "f2", "")) != 0
                   || strcmp(f3, confu(g_user, "f3", "")) != 0) {
            rc = (int) conf_long("code.bad_login", 1);
        } else if (atoi(confu(g_user, "cert", "0")) != 0) {
            /* The gateway asks this user for a client certificate: a readable PKCS#12 file and its password. */
            char *cp = jstr(env, certPath), *cw = jstr(env, certPass);
            if (access(cp, R_OK) != 0 || strcmp(cw, confu(g_user, "certpass", "")) != 0) {
                rc = (int) conf_long("code.bad_cert", 80);
            }
            free(cp);
            free(cw);
        }
        free(answer);
        if (rc == 0) {
            char *prompts = strdup(confu(g_user, "prompts", ""));
            char *save = NULL;
            for (char *p = strtok_r(prompts, ",", &save); p != NULL && rc == 0; p = strtok_r(NULL, ",", &save)) {
                while (*p == ' ') p++;
                rc = run_prompt(env, p);
            }
            free(prompts);
        }
        if (rc != 0) {
            fail(env, rc);
        } else {
            /* The gateway answers the rules' results in a round trip: a stop they caused (termsess, which the app
             * sends from another thread) comes before connected. */
            for (long ms = after_login(env) ? conf_long("cv.wait_ms", 1000) : 0; ms > 0 && g_status == 1; ms -= 2) {
                usleep(2000);
            }
            if (g_status != 1) {
                /* stopped meanwhile (e.g. a client-verification rule ended the session): no connected */
                free(h);
                free(u);
                free(cookie);
                return 0;
            }
            static unsigned counter;
            snprintf(g_cookie, sizeof g_cookie, "%s%u+%s", conf("session.prefix", "ANsession="), ++counter, g_user);
            set_status(2);
            cb_int(env, "onVpnConnected", "()I", 0, NULL);
            start_handover(login_flags);
        }
    }
    free(h);
    free(u);
    free(cookie);
    return 0;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_stop(JNIEnv *env, jclass cls) {
    (void) cls;
    disconnect(env, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_getStatus(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return g_status;
}

JNIEXPORT jlongArray JNICALL Java_net_zenlevik_vpn_NativeLib_getStats(JNIEnv *env, jclass cls) {
    (void) cls;
    jlong v[2];
    pthread_mutex_lock(&g_lock);
    v[0] = g_tx_base;
    v[1] = g_rx_base;
    if (g_connected_ms != 0) {
        long long ms = now_ms() - g_connected_ms;
        v[0] += ms * conf_long("stats.tx_rate", 0) / 1000;
        v[1] += ms * conf_long("stats.rx_rate", 0) / 1000;
    }
    pthread_mutex_unlock(&g_lock);
    jlongArray out = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, out, 0, 2, v);
    return out;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_setLogLevel(JNIEnv *env, jclass cls, jint module, jint level) {
    (void) env; (void) cls; (void) module; (void) level;
    return 0;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_setValue(JNIEnv *env, jclass cls, jint key, jstring value) {
    (void) env; (void) cls; (void) key; (void) value;
    return 0;
}

JNIEXPORT jstring JNICALL Java_net_zenlevik_vpn_NativeLib_getSessionCookie(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, g_cookie);
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_getResourceFlags(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return (jint) conf_long("resource_flags", 0);
}

JNIEXPORT jboolean JNICALL Java_net_zenlevik_vpn_NativeLib_isMPFlagSet(JNIEnv *env, jclass cls, jlong flag) {
    (void) env; (void) cls;
    return (conf_long("mp_flags", 0) & flag) != 0;
}

static jobjectArray string_array(JNIEnv *env, char **items, int n) {
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray out = (*env)->NewObjectArray(env, n, sc, NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, items[i]);
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return out;
}

/* "name,ip,mask;name,ip,mask" -> flat triples. */
JNIEXPORT jobjectArray JNICALL Java_net_zenlevik_vpn_NativeLib_getIfconfig(JNIEnv *env, jclass cls) {
    (void) cls;
    char *copy = strdup(conf("ifconfig", ""));
    char *items[96];
    int n = 0;
    char *save = NULL;
    for (char *ifc = strtok_r(copy, ";", &save); ifc != NULL && n <= 93; ifc = strtok_r(NULL, ";", &save)) {
        char *s2 = NULL;
        char *name = strtok_r(ifc, ",", &s2), *ip = strtok_r(NULL, ",", &s2), *mask = strtok_r(NULL, ",", &s2);
        if (name && ip && mask) {
            items[n++] = name;
            items[n++] = ip;
            items[n++] = mask;
        }
    }
    jobjectArray out = string_array(env, items, n);
    free(copy);
    return out;
}

JNIEXPORT jintArray JNICALL Java_net_zenlevik_vpn_NativeLib_getSocketsProtect(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jobjectArray JNICALL Java_net_zenlevik_vpn_NativeLib_getSsoInfo(JNIEnv *env, jclass cls, jint index) {
    (void) cls; (void) index;
    char *copy = strdup(conf("sso_info", "|"));
    char *bar = strchr(copy, '|');
    char *items[2] = {copy, (char *) ""};
    if (bar != NULL) {
        *bar = 0;
        items[1] = bar + 1;
    }
    jobjectArray out = string_array(env, items, 2);
    free(copy);
    return out;
}

static unsigned host_ipv4(JNIEnv *env, jstring host) {
    char *h = jstr(env, host);
    char key[300];
    snprintf(key, sizeof key, "host.%s", h);
    struct in_addr a;
    unsigned r = inet_aton(conf(key, h), &a) ? a.s_addr : 0;   /* network order */
    free(h);
    return r;
}

/* The address as a number whose bytes are reversed (127.0.0.1 -> 0x0100007F). */
JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_resolveHost(JNIEnv *env, jclass cls, jint requestId, jstring host) {
    (void) cls; (void) requestId;
    return (jint) host_ipv4(env, host);
}

/* {error, IPv4 as a big-endian int, port}. */
JNIEXPORT jintArray JNICALL Java_net_zenlevik_vpn_NativeLib_tcpProxyEntryCreate(JNIEnv *env, jclass cls, jstring host, jint port) {
    (void) cls;
    unsigned a = host_ipv4(env, host);
    jint v[3] = {a ? 0 : 1, (jint) ntohl(a), port};
    jintArray out = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, out, 0, 3, v);
    return out;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_setAccessMode(JNIEnv *env, jclass cls, jstring mode) {
    (void) cls;
    char *m = jstr(env, mode);
    char key[300];
    snprintf(key, sizeof key, "accessmode.%s.result", m);
    free(m);
    return (jint) conf_long(key, 0);
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_smsResend(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return 0;
}

/* A password change the user asks for (type = auth type, server = auth server): the gateway raises the
 * change-password prompt on the session and keeps the new password (f1). */
JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_changePassword(JNIEnv *env, jclass cls, jint type, jstring server) {
    (void) cls; (void) type; (void) server;
    if (g_status != 2 || g_cb == NULL) {
        return (jint) conf_long("code.bad_session", 51);
    }
    int rc = run_prompt(env, "changepassword");
    return rc;
}

JNIEXPORT jint JNICALL Java_net_zenlevik_vpn_NativeLib_auditLog(JNIEnv *env, jclass cls, jint level, jint type, jstring message) {
    (void) cls;
    const char *path = conf("audit_log", "");
    if (*path) {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            char *m = jstr(env, message);
            fprintf(f, "%d %d %s\n", level, type, m);
            free(m);
            fclose(f);
        }
    }
    return 0;
}

/* The description's <prefix><path> (a key with a query was split at its first '='), or NULL. */
static const char *vsite_body(const char *prefix, const char *path) {
    char key[2100];
    snprintf(key, sizeof key, "%s%s", prefix, path);
    const char *body = conf(key, NULL);
    for (int i = 0; body == NULL && i < g_count; i++) {
        size_t k = strlen(g_keys[i]), r = strlen(key) - k - 1;
        if (strncmp(key, g_keys[i], k) == 0 && key[k] == '=' && strncmp(g_vals[i], key + k + 1, r) == 0 && g_vals[i][r] == '=')
            body = g_vals[i] + r + 1;
    }
    return body;
}

/* Raw HTTP through the tunnel: "GET <path> HTTP/1.1..." answered from vsite.after.<path> or vsite.<path>. */
JNIEXPORT jbyteArray JNICALL Java_net_zenlevik_vpn_NativeLib_vsiteRequest(JNIEnv *env, jclass cls, jint method_, jstring request) {
    (void) cls; (void) method_;
    char *req = jstr(env, request);
    char path[2048] = "";
    char *sp = strchr(req, ' ');
    if (sp != NULL) {
        char *end = strchr(sp + 1, ' ');
        size_t n = end ? (size_t) (end - sp - 1) : strlen(sp + 1);
        if (n >= sizeof path) n = sizeof path - 1;
        memcpy(path, sp + 1, n);
        path[n] = 0;
    }
    free(req);
    const char *after = vsite_body("vsite.after.", path), *body = NULL;
    const char *gap = after != NULL ? strchr(after, ' ') : NULL;
    if (gap != NULL) {
        char earlier[2100];
        snprintf(earlier, sizeof earlier, "\n%.*s\n", (int) (gap - after), after);
        if (strstr(g_asked, earlier) != NULL) body = gap + 1;
    }
    if (body == NULL) body = vsite_body("vsite.", path);
    if (strlen(g_asked) + strlen(path) + 2 < sizeof g_asked) {
        strcat(strcat(g_asked, path), "\n");
    }
    const char *head = body != NULL ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 404 Not Found\r\n\r\n";
    if (body == NULL) body = "";
    size_t len = strlen(head) + strlen(body);
    char *resp = malloc(len + 1);
    strcpy(resp, head);
    strcat(resp, body);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) resp);
    free(resp);
    return out;
}

