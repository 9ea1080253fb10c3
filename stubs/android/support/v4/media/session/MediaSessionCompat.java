// Stand-in for the support library's media session under its shortened names (media support code
// that no job reaches; not rebuilt here).
package android.support.v4.media.session;

import android.os.Bundle;

public final class MediaSessionCompat {
    public static void a(Bundle bundle) {
    }
}
