// Stand-in for the analytics SDK (Umeng MobclickAgent, obfuscated as com.d.b.b_2) that AuthorActivity reports its
// pause (a) and resume (b) to. It records nothing.
package com.d.b;

import android.content.Context;

public class b_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
