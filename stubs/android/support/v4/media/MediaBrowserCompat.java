// Stand-in for the support library's media browser under its shortened names (media support code
// that no job reaches; not rebuilt here).
package android.support.v4.media;

import java.util.List;

public final class MediaBrowserCompat {
    public static class k {
        public void b() {
        }

        public void d() {
        }

        public static class b {
            public k this$0$;
        }
    }

    public static final class MediaItem {
        public static List<MediaItem> a(List<?> items) {
            return null;
        }
    }
}
