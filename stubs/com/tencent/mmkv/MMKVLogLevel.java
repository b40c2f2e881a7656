// Stand-in for the log levels of the MMKV key-value store (com.tencent:mmkv), whose native library
// runs only on Android; used with the MMKV stand-in next to it.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
