package com.dm.zbar.android.scanner;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static int ic_launcher=0x7f020075;
    }
    public static final class string {
        public static int app_name=0x7f050000;
    }
}
