/*
 * Static helpers for an Android app: argument checks and null-safe comparisons, reading and
 * writing HTTP client settings held in HttpParams, URI normalising and resolving, network and
 * package queries, agreement and tooltip popups launched as MNStdPopup activities,
 * push-notification analytics logging, and bitmap work such as blurred halos, scaling and loading
 * drawables from files. Two static fields hold shared state: a ConnectivityManager cached by the
 * first isNetworkAvailable call, and appContext, which styleDialogButtons sets and reads. Each
 * helper that takes HttpParams, except getRequestConfig, calls requireNonNullParam first, so a
 * null params gives IllegalArgumentException. Dialog styling is deferred to the show event through
 * attachDialogStyler, and styleDialogButtons needs the buttons to exist already. createIconTextRow
 * calls blurDrawable to put a white halo behind its icon.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Locale;
import java.util.Stack;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MNStdUtils {

    /**
     * Set by styleDialogButtons to the context it was last given and read back there for margins
     * and text appearance; it stays set after that method returns.
     */
    public static Context appContext = null;

    /**
     * Created on the first isNetworkAvailable call from that call's application context; later
     * calls reuse it whatever context they pass.
     */
    public static ConnectivityManager connectivityManager;

    /**
     * Remainder with the sign of y for positive y: Java's % keeps the sign of x, so a negative
     * remainder is lifted by adding y. Example floorMod(-7, 3): -7 % 3 is -1, and -1 + 3 gives 2.
     * A zero y throws ArithmeticException from the % operator.
     */
    public static final int floorMod(int x, int y) {
        int r = x % y;
        if ((r < 0) != true) {
            return r;
        } else {
            return r + y;
        }
    }

    /**
     * Throws IllegalStateException when the condition is false; checkArgument is the twin that
     * throws IllegalArgumentException.
     */
    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Equal chars match whatever ignoreCase says. Otherwise a case-blind match is tried on the
     * uppercase forms and then on the lowercase forms, because some characters agree under one
     * case mapping but not the other.
     */
    public static final boolean equalsCharIgnoreCase(final char ch1, final char ch2,
                                               boolean ignoreCase) {
        if (ch1 ==ch2) {
            return true;
        }

        if (!ignoreCase) {
            return false;
        }

        if (Character.toUpperCase(ch1) ==Character.toUpperCase(ch2)) {
            return true;
        }

        if (Character.toLowerCase(ch1) ==Character.toLowerCase(ch2)) {
            return true;
        }

        return false;
    }

    /**
     * True for null, for an empty sequence and for one made only of characters
     * Character.isWhitespace accepts; the first other character ends the scan with false.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }

        for (int i=0; i< cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Falls back to the name of HttpConstants.DEFAULT_CHARSET when the parameter is unset; a
     * stored value that is not a String makes the cast throw ClassCastException.
     */
    public static String getElementCharset(HttpParams params) {
        String charset;

        requireNonNullParam(params, "HTTP parameters");
        charset = (String) params.getParameter("http.protocol.element-charset");
        if (charset == null) {
            charset = HttpConstants.DEFAULT_CHARSET.name();
        }

        return charset;
    }

    /**
     * Two null arrays are equal and one null array is not; arrays of different length differ
     * without any element being compared. Otherwise each pair goes through equalsNullable.
     * Example: {"a", null} equals {"a", null} but not {"a"}.
     */
    public static boolean arraysEqual(Object[] a, Object[] a2) {
        if (a == null) {
            return a2 == null;
        }

        if ((a2 == null) || (a.length != a2.length)) {
            return false;
        }

        for (int i=0; i<a.length; i++) {
            if (!equalsNullable(a[i], a2[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Registers a DialogBackgroundApplier built from all the given backgrounds and weights as the
     * dialog's show listener, so its work runs once the dialog is shown and its buttons exist.
     * Setting it replaces any show listener set on the dialog earlier.
     */
    public static void attachDialogStyler(Context base, AlertDialog dialog, Drawable positiveBackground, float positiveWeight, Drawable negativeBackground, float negativeWeight, Drawable neutralBackground, float neutralWeight) {
        DialogBackgroundApplier applier = new DialogBackgroundApplier(base, dialog, positiveBackground, positiveWeight, negativeBackground, negativeWeight, neutralBackground, neutralWeight);
        dialog.setOnShowListener(applier);
    }

    /**
     * Null backgrounds and zero weights are the values styleDialogButtons replaces with its
     * defaults.
     */
    public static void styleDialogDefault(Context base, AlertDialog dialog) {
        attachDialogStyler(base, dialog, null, 0, null, 0, null, 0);
    }
    /**
     * Uses all three getButton results without a null check, so the dialog's buttons must already
     * exist (after show).
     */
    public static void styleDialogButtons(Context base, AlertDialog dialog, Drawable positiveBackground, float positiveWeight, Drawable negativeBackground, float negativeWeight, Drawable neutralBackground, float neutralWeight) {
        // A visible positive button gets a pressed-state background from the fixed colour and
        // weight 2 when none were given. A hidden one has both cleared, so the loop below sets
        // neither its weight nor its background.
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
            if (positiveBackground == null) positiveBackground = createPressedStateDrawable(base, 0xFFFFAD00);
            if (positiveWeight == 0) positiveWeight = 2;
        }
        else {
            positiveBackground = null;
            positiveWeight = 0;
        }

        // Same rule for the negative button, with its own fixed colour and a default weight of 1.
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
            if (negativeBackground == null) negativeBackground = createPressedStateDrawable(base, 0xFFC0C0C0);
            if (negativeWeight == 0) negativeWeight = 1;
        }
        else {
            negativeBackground = null;
            negativeWeight = 0;
        }

        // The neutral button gets weight 1 by default but no default background, so it keeps its
        // own unless one is passed.
        if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
            if (neutralWeight == 0) neutralWeight = 1;
        }
        else {
            neutralBackground = null;
            neutralWeight = 0;
        }

        // Below SDK 8 the method stops after the defaulting above and leaves every button
        // untouched.
        if (MNHelpers.SecurityChecker.getSdkVersion() < 8) {
            return;
        }

        // The static field is read by the loop for the top margin and the text appearance.
        appContext = base;

        // Indexes 0, 1 and 2 hold the positive, negative and neutral settings, in the same order
        // as the switch in the loop.
        Drawable[] backgrounds = new Drawable[3];
        backgrounds[0] = positiveBackground;
        backgrounds[1] = negativeBackground;
        backgrounds[2] = neutralBackground;
        float[] weights = new float[3];
        weights[0] = positiveWeight;
        weights[1] = negativeWeight;
        weights[2] = neutralWeight;

        Button[] buttons = new Button[3];

        // Every button, hidden or not, gets this 50dp height and the 4dp top margin below.
        float buttonHeight = MNHelpers.DisplayUtils.dpToPixels(base, 50.0f, true);
        MNHelpers.DisplayUtils.dpToPixels(base, 1.5f, true);

        for (int i = 0; i < buttons.length; i++) {
            switch (i) {
                // default shares case 0; with i running from 0 to 2 it is not reached.
                default:
                case 0:
                    buttons[i] = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    break;
                case 1:
                    buttons[i] = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    break;
                case 2:
                    buttons[i] = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    break;
            }

            // The cast requires the button's layout params to be LinearLayout.LayoutParams, else
            // ClassCastException. A weight of 0 leaves the existing weight in place.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();
            if (weights[i] > 0) {
                params.weight = weights[i];
            }
            params.topMargin = MNHelpers.DisplayUtils.dpToPixels(appContext, 4.0f, false);

            params.height = (int) buttonHeight;

            buttons[i].setLayoutParams(params);
            buttons[i].setGravity(Gravity.CENTER);
            // The text appearance is applied before setTextColor, so the black colour overrides
            // whatever colour the appearance brings.
            buttons[i].setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
            if (backgrounds[i] != null) buttons[i].setBackground(backgrounds[i]);
            buttons[i].setTextColor(Color.BLACK);
            buttons[i].setPadding(0, 0, 0, 0);
        }
    }


    /**
     * True for null or zero length; unlike isBlank, a string of spaces is not empty.
     */
    public static boolean isEmpty(CharSequence cs) {
        return (cs == null) || (cs.length() == 0);
    }

    /**
     * Uses the connection-manager timeout when one is stored as a Long, else the connection
     * timeout, which defaults to 0. Example: with only http.connection.timeout set to 5000, the
     * result is 5000.
     */
    public static long getConnectionManagerTimeout(HttpParams params) {
        requireNonNullParam(params, "HTTP parameters");
        Long timeout = (Long) params.getParameter("http.conn-manager.timeout");
        if (timeout != null) {
            return timeout;
        }
        return getConnectionTimeout(params);
    }

    /**
     * The cast means params must be an HttpParams.
     */
    public static int getConnectionTimeout(HttpParams params) {
        requireNonNullParam(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }

    /**
     * Opaque URIs come back unchanged. For hierarchical ones the user info is removed, an empty
     * path becomes "/", the host is lowercased and the fragment dropped, while scheme and query
     * stay. Each change to a decoded builder field is paired with nulling the matching encoded
     * fields, including the scheme-specific part.
     */
    public static URI normalizeUri(URI uri) throws URISyntaxException {
        requireNonNullParam(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        final UriBuilder uribuilder = new UriBuilder(uri);
        if (uribuilder.userInfo != null) {
            uribuilder.userInfo = null;
            uribuilder.encodedSchemeSpecificPart = null;
            uribuilder.encodedAuthority = null;
            uribuilder.encodedUserInfo = null;
        }
        if (isEmpty(uribuilder.path)) {
            uribuilder.path = "/";
            uribuilder.encodedSchemeSpecificPart = null;
            uribuilder.encodedPath = null;
        }
        String host = uribuilder.host;
        if (host != null) {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale; under a
            // Turkish locale 'I' would map to a dotless 'ı'.
            host = host.toLowerCase(Locale.ENGLISH);
            uribuilder.setHost(host);
        }
        uribuilder.fragment = null;
        uribuilder.encodedFragment = null;
        return uribuilder.build();
    }
    /**
     * With a target, the scheme, host and port come from it; without one, scheme, host and port
     * are all cleared. Opaque URIs are returned unchanged, and the fragment is dropped only when
     * dropFragment is set.
     */
    public static URI rewriteUri(URI uri, HttpHost target, boolean dropFragment) throws URISyntaxException {
        int defaultPort;
        requireNonNullParam(uri, "URI");
        if (uri.isOpaque()) {
            return uri;
        }
        UriBuilder uribuilder = new UriBuilder(uri);
        if (target != null) {
            uribuilder.scheme = target.scheme;
            uribuilder.setHost(target.hostName);
            // Any negative target port is normalised to -1, the value java.net.URI uses for "no
            // port".
            if (target.port >= 0) {
                defaultPort = target.port;
            }
            else {
                defaultPort = -1;
            }
            uribuilder.port = defaultPort;
            uribuilder.encodedSchemeSpecificPart = null;
            uribuilder.encodedAuthority = null;
        }
        else {
            uribuilder.scheme = null;
            uribuilder.setHost(null);
            uribuilder.port = -1;
            uribuilder.encodedSchemeSpecificPart = null;
            uribuilder.encodedAuthority = null;
        }
        if (dropFragment) {
            uribuilder.fragment = null;
            uribuilder.encodedFragment = null;
        }
        if (isEmpty(uribuilder.path)) {
            uribuilder.path = "/";
            uribuilder.encodedSchemeSpecificPart = null;
            uribuilder.encodedPath = null;
        }
        return uribuilder.build();
    }
    /**
     * Resolves reference against baseURI, then removes dot segments, lowercases scheme and
     * authority, and carries query and fragment over in raw form.
     */
    public static URI resolveUri(URI baseURI, URI reference) {
        requireNonNullParam(baseURI, "Base URI");
        requireNonNullParam(reference, "Reference URI");
        String s = reference.toString();
        if (s.startsWith("?")) {
            String baseUri = baseURI.toString();
            return URI.create(StringUtils.newBuilder(baseUri.indexOf('?') > -1 ? baseUri.substring(0, baseUri.indexOf('?')) : baseUri)
                    .append(reference.toString()).toString());
        }
        boolean emptyReference = s.length() == 0;
        if (emptyReference) {
            reference = URI.create("#");
        }
        URI resolved = baseURI.resolve(reference);
        if (emptyReference) {
            String resolvedString = resolved.toString();
            resolved = URI.create(resolvedString.substring(0, resolvedString.indexOf('#')));
        }
        // Opaque results, and results without an authority such as a plain relative path, are
        // returned before normalising. Everything after that needs an absolute URI and throws
        // IllegalArgumentException otherwise.
        if (resolved.isOpaque() || resolved.getAuthority() == null) {
            return resolved;
        }
        checkArgument(resolved.isAbsolute(), "Base URI must be absolute");
        String path = resolved.getPath() == null ? "" : resolved.getPath();
        // Splitting on '/' yields empty strings for leading or doubled slashes. Those and "." are
        // skipped, ".." pops the last kept segment and is ignored when nothing is left to pop.
        // Example: "/a/./b/../../../c" keeps only [c] and rebuilds as "/c".
        String[] inputSegments = path.split("/");
        Stack<String> outputSegments = new Stack<String>();
        for (String inputSegment : inputSegments) {
            if (inputSegment.length() != 0 && !".".equals(inputSegment)) {
                if ("..".equals(inputSegment)) {
                    if (!outputSegments.isEmpty()) {
                        outputSegments.pop();
                        continue;
                    }
                    continue;
                }
                outputSegments.push(inputSegment);
                continue;
            }
        }
        StringBuilder outputBuffer = new StringBuilder();
        for (String outputSegment : outputSegments) {
            outputBuffer.append('/').append(outputSegment);
        }
        // 47 is the character code of '/'. A path ending in '/' gets back the trailing slash that
        // split dropped; an empty path also passes (-1 equals -1) and becomes "/". Example:
        // "/a/b/" rebuilds as "/a/b/".
        if (path.lastIndexOf(47) == path.length() - 1) {
            outputBuffer.append('/');
        }
        try {
            // The authority is lowercased whole, user info and port included. Query and fragment
            // are kept out of this constructor and appended raw below, because the multi-argument
            // URI constructors always quote '%', which would encode existing escapes a second
            // time.
            URI normalized = new URI(resolved.getScheme().toLowerCase(Locale.ENGLISH), resolved.getAuthority().toLowerCase(Locale.ENGLISH), outputBuffer.toString(), null, null);
            if (resolved.getQuery() == null && resolved.getFragment() == null) {
                return normalized;
            }
            StringBuilder stringBuilder = new StringBuilder(normalized.toASCIIString());
            if (resolved.getQuery() != null) {
                stringBuilder.append('?').append(resolved.getRawQuery());
            }
            if (resolved.getFragment() != null) {
                stringBuilder.append('#').append(resolved.getRawFragment());
            }
            return URI.create(stringBuilder.toString());
        }
        catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
    /**
     * Null and relative URIs give null, as does any URI whose host text ends up blank; otherwise
     * the host, port and scheme form the HttpHost.
     */
    public static HttpHost toHttpHost(URI uri) {
        HttpHost target = null;
        if (uri == null) {
            return null;
        }
        if (uri.isAbsolute()) {
            int port = uri.getPort();
            String auth = uri.getHost();
            if (auth == null) {
                // No host: parse it out of the authority, dropping user info and reading the port.
                auth = uri.getAuthority();
                if (auth != null) {
                    int at = auth.indexOf('@');
                    if (at >= 0) {
                        if (auth.length() > at + 1) {
                            auth = auth.substring(at + 1);
                        }
                        else {
                            auth = null;
                        }
                    }
                    if (auth != null) {
                        // Only the run of digits right after ':' is read. With no digits the port
                        // keeps the value from uri.getPort(), and the text from ':' on is dropped
                        // either way.
                        int cidx = auth.indexOf(':');
                        if (cidx >= 0) {
                            int pi = cidx + 1;
                            int pl = 0;
                            for (int i = pi; i < auth.length() && Character.isDigit(auth.charAt(i)); i++) {
                                pl++;
                            }
                            if (pl > 0) {
                                try {
                                    // A digit run too long for an int throws
                                    // NumberFormatException, which is swallowed and leaves the
                                    // earlier port.
                                    port = Integer.parseInt(auth.substring(pi, pi + pl));
                                } catch (NumberFormatException e1) {
                                }
                            }
                            auth = auth.substring(0, cidx);
                        }
                    }
                }
            }
            String scheme = uri.getScheme();
            if (!isBlank(auth)) {
                target = new HttpHost(auth, port, scheme);
            }
        }
        return target;
    }

    /**
     * Falls back to HttpVersion.HTTP_1_1 when no version is stored.
     */
    public static ProtocolVersion getProtocolVersion(HttpParams params) {
        ProtocolVersion ver;

        requireNonNullParam(params, "HTTP parameters");

        ver = (ProtocolVersion)
                params.getParameter("http.protocol.version");

        if (ver == null) {
            ver = HttpVersion.HTTP_1_1;
        }

        return ver;
    }

    /**
     * Authentication handling defaults to on when the parameter is unset.
     */
    public static boolean isHandleAuthentication(HttpParams params) {
        requireNonNullParam(params, "HTTP parameters");
        return params.getBooleanParameter("http.protocol.handle-authentication", true);
    }

    /**
     * The stale-connection check also defaults to on.
     */
    public static boolean isStaleCheckEnabled(HttpParams params) {
        requireNonNullParam(params, "HTTP parameters");
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }

    /**
     * The charset is stored as given, null included.
     */
    public static void setContentCharset(HttpParams params, String charset) {
        requireNonNullParam(params, "HTTP parameters");
        params.setParameter("http.protocol.content-charset", charset);
    }

    /**
     * params must be a non-null HttpParams. There is no null check here, unlike the other
     * getters.
     */
    public static RequestConfig getRequestConfig(HttpParams params) {
        // Copies each legacy parameter into a RequestConfig builder with its own default: timeouts
        // 0, stale check, authentication and redirects on, expect-continue and circular redirects
        // off, and at most 50 redirects.
        RequestConfig.Builder builder = RequestConfig.builder();
        builder.socketTimeout = params.getIntParameter("http.socket.timeout", 0);
        builder.staleConnectionCheckEnabled = params.getBooleanParameter("http.connection.stalecheck", true);
        builder.connectTimeout = params.getIntParameter("http.connection.timeout", 0);
        builder.expectContinueEnabled = params.getBooleanParameter("http.protocol.expect-continue", false);
        builder.proxy = (HttpHost) params.getParameter("http.route.default-proxy");
        builder.localAddress = (InetAddress) params.getParameter("http.route.local-address");
        builder.proxyPreferredAuthSchemes = (Collection) params.getParameter("http.auth.proxy-scheme-pref");
        builder.targetPreferredAuthSchemes = (Collection) params.getParameter("http.auth.target-scheme-pref");
        builder.authenticationEnabled = params.getBooleanParameter("http.protocol.handle-authentication", true);
        builder.circularRedirectsAllowed = params.getBooleanParameter("http.protocol.allow-circular-redirects", false);
        // The connection-manager timeout is stored as a Long and narrowed to int here; an absent
        // value gives 0.
        Long connectionRequestTimeout = (Long) params.getParameter("http.conn-manager.timeout");
        builder.connectionRequestTimeout = (int) (connectionRequestTimeout != null ? connectionRequestTimeout.longValue() : 0);
        builder.cookieSpec = (String) params.getParameter("http.protocol.cookie-policy");
        builder.maxRedirects = params.getIntParameter("http.protocol.max-redirects", 50);
        builder.redirectsEnabled = params.getBooleanParameter("http.protocol.handle-redirects", true);
        // Inverted on purpose: the stored flag rejects relative redirects, while the builder field
        // allows them.
        builder.relativeRedirectsAllowed = !params.getBooleanParameter("http.protocol.reject-relative-redirect", false);
        return builder.build();
    }

    /**
     * Socket timeout, defaulting to 0 when unset.
     */
    public static int getSocketTimeout(HttpParams params) {
        requireNonNullParam(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }

    /**
     * Zero and negatives throw; the value comes back unchanged so the check can wrap an
     * assignment.
     */
    public static int checkPositive(int parameter, String name) {
        if (parameter <= 0) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be negative or zero"));
        }
        return parameter;
    }

    /**
     * Zero passes; only negatives throw.
     */
    public static int checkNonNegative(int parameter, String name) {
        if (parameter < 0) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be negative"));
        }
        return parameter;
    }

    /**
     * Same rule as checkNonNegative, for long values.
     */
    public static long checkNonNegativeLong(long parameter, String name) {
        if (parameter < 0) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be negative"));
        }
        return parameter;
    }

    /**
     * Null and blank get separate messages, and a value made only of whitespace counts as blank
     * through isBlank. The same instance is returned, still typed as T.
     */
    public static <T extends CharSequence> T requireNonBlankCharSequence(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be null"));
        } else if (isBlank(value)) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be blank"));
        } else {
            return value;
        }
    }
    /**
     * Null and empty collections are rejected with separate messages; otherwise the same
     * collection is returned.
     */
    public static <E, T extends Collection<E>> T requireNonEmptyCollection(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be null"));
        } else if (value.isEmpty()) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be empty"));
        } else {
            return value;
        }
    }
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * The difference from minus to, wrapped into 0 to mod - 1 for positive mod. Example
     * modularDifference(1, 5, 8): 1 - 5 is -4, and floorMod(-4, 8) gives 4.
     */
    public static final int modularDifference(int from, int to, int mod) {
        return floorMod(floorMod(from, mod) - floorMod(to, mod), mod);
    }

    /**
     * One step of a running hash: multiply by 37 and add the object's hash, or 0 for null. Chained
     * calls depend on order, so combining a then b generally differs from b then a.
     */
    public static int hashCombine(int hash, Object o) {
        return (hash * 37) + (o != null ? o.hashCode() : 0);
    }

    /**
     * Reports a missing value as IllegalStateException; unlike requireNonNullParam, it returns
     * nothing.
     */
    public static void checkNotNull(Object o, String name) {
        if (o == null) throw new IllegalStateException(StringUtils.concat(name, " is null"));

    }

    /**
     * Null equals only null; otherwise a.equals(b) decides, so the result is only as symmetric as
     * a's equals.
     */
    public static boolean equalsNullable(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Returns the value so the check can sit inside an expression; null throws
     * IllegalArgumentException with the name in the message.
     */
    public static <T> T requireNonNullParam(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(StringUtils.concat(name, " may not be null"));
        }
        return value;
    }

    /**
     * Calls the object's clone through reflection. Null gives null, and an object that is not
     * Cloneable throws CloneNotSupportedException before any lookup.
     */
    public static <T> T reflectiveClone(T t) throws CloneNotSupportedException {
        if (t == null) {
            return null;
        }
        if (!(t instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        Class<?> cls = t.getClass();
        try {
            // getMethod finds only public methods, so a Cloneable class that keeps Object's
            // protected clone fails here with NoSuchMethodError.
            Method method = cls.getMethod("clone", new Class[0]);
            try {
                return (T) method.invoke(t, new Object[0]);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) cause;
                }
                throw new Error("Unexpected exception", cause);
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(e.getMessage());
            }
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
    }

    /**
     * The fallback is returned when method is null or when the call throws anything.
     */
    public static Object invokeOrDefault(Object receiver, Object fallback, Method method, Object... args) {
        if (method == null) {
            return fallback;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return fallback;
        }
    }

    // Closes the resource; a failure while closing is attached to the given cause as suppressed.
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        // With no cause, a close failure propagates; the outer catch passes it through rethrow, so
        // a checked IOException leaves without being declared.
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(cause, closeException);
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws th unchanged while the compiler treats it as T, which erasure leaves unchecked. The
     * RuntimeException return type only lets callers write throw rethrow(x); the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns 0 when the package manager is null or the lookup fails; any exception is swallowed.
     */
    public static int getVersionCode(Context context) {
        int aSerialVersion = 0;
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getApplicationContext().getPackageName();
            if (pm != null) {
                PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
                if (pInfo != null) {
                    aSerialVersion = pInfo.versionCode;
                }
            }

        } catch (Exception e1) {
        }
        return aSerialVersion;
    }

    /**
     * Checks the active network first, then every network the manager knows.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            // An active MMS or Bluetooth network is not accepted here, but it can still count in the
            // per-network scan below.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE_MMS && info.getType() != ConnectivityManager.TYPE_BLUETOOTH) {
                // Connected and still connecting both count as available.
                if (info.isConnected() || info.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }

        // On this branch any connected or connecting network counts, whatever its type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    info = connectivityManager.getNetworkInfo(network);

                    if ((info != null) && (info.isConnected() || info.isConnectedOrConnecting())) {
                        return true;
                    }
                }
            }
        } else {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    // The older API only counts mobile, Wi-Fi and WiMAX networks.
                    if (infos[i] != null && (infos[i].getType() == ConnectivityManager.TYPE_MOBILE || (infos[i].getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) || (infos[i].getType() == ConnectivityManager.TYPE_WIFI) || (infos[i].getType() == ConnectivityManager.TYPE_WIMAX))) {
                        if (infos[i].isConnected() || infos[i].isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The placeholder is returned on failure after the stack trace is printed; a package with no
     * version name gives null.
     */
    public static String getVersionName(Context context) {
        String aSerialVersion = "(no Version Name)";
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getApplicationContext().getPackageName();
            if (pm != null) {
                PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
                if (pInfo != null) {
                    aSerialVersion = pInfo.versionName;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return aSerialVersion;
    }

    // True when either the agreement or the tooltip popup is due.
    public static boolean hasPendingPopup(Context context) {
        // Both helpers are queried while holding the PopupLock class lock. When the agreement is
        // due, the tooltip check is skipped.
        synchronized (PopupLock.class) {
            if (!MNHelpers.AgreementHelper.shouldShowAgreement(context) && !MNHelpers.TooltipHelper.shouldShowTooltip(context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Launches at most one MNStdPopup: the agreement when due, otherwise the tooltip if it is due
     * and its text is set. The return value says whether a popup was started.
     */
    public static boolean showPendingPopup(final Context context, boolean is_dismiss_all) {
        boolean agreementShown = false;
        boolean tooltipShown = false;

        if (MNHelpers.AgreementHelper.shouldShowAgreement(context) == true) {
            // The agreement state is reset to 0 before launching.
            MNHelpers.AgreementHelper.state = 0;
            Intent intent = new Intent();
            intent.setClass(context, MNStdPopup.class);

            String header = "";
            try {
                // The header joins the app label, version name and version code; if the package
                // lookup fails it stays empty and the message starts with the legal text.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                header = getAppLabel(context) + "\nCode : " + pinfo.versionName + "/Ver : " + pinfo.versionCode + "\n";
            } catch (Exception e1) {

            }

            String message;
            try {
                message = header + MNHelpers.ResourceHelper.loadLocalizedText(context, "mnstd_legal_utf8_unix", true);
            } catch (IOException e) {
                message = context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_copyright"));
            }

            intent.putExtra("mntooltip_msg", message);
            intent.putExtra("mntooltip_btn_positive", context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_agree_btn_positive")));
            intent.putExtra("mntooltip_btn_negative", context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_agree_btn_negative")));
            // The agreement launch sends use_postpone false and popup_type 0, and the tooltip
            // launch below sends true and 1; both pass is_dismiss_all as dismiss_only.
            intent.putExtra("use_postpone", false);
            intent.putExtra("popup_type", 0);
            intent.putExtra("caller_pkg", context.getApplicationContext().getPackageName());
            intent.putExtra("dismiss_only", is_dismiss_all);
            context.startActivity(intent);
            agreementShown = true;
        }


        if (!agreementShown) {
            // Reached only when no agreement was launched, so one call never starts both. A due
            // tooltip with null text starts nothing.
            if (MNHelpers.TooltipHelper.shouldShowTooltip(context) == true && MNHelpers.TooltipHelper.tooltipText != null) {
                MNHelpers.TooltipHelper.state = 0;
                Intent intent = new Intent();
                intent.setClass(context, MNStdPopup.class);

                intent.putExtra("mntooltip_msg", MNHelpers.TooltipHelper.tooltipText);
                intent.putExtra("mntooltip_btn_positive", context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_tooltip_btn_positive")));
                intent.putExtra("mntooltip_btn_negative", context.getString(MNHelpers.ResourceHelper.getResourceId(context, "string", "mnstd_string_tooltip_btn_negative")));
                intent.putExtra("use_postpone", true);
                intent.putExtra("popup_type", 1);
                intent.putExtra("caller_pkg", context.getApplicationContext().getPackageName());
                intent.putExtra("dismiss_only", is_dismiss_all);
                context.startActivity(intent);
                tooltipShown = true;
            }

        }

        return agreementShown || tooltipShown;
    }

    /**
     * Starts no activity. It stores msg as the tooltip text for a later showPendingPopup and
     * reports whether either popup is due. The text is stored before the tooltip check and is kept
     * even when nothing is due.
     */
    public static boolean showMessagePopup(final Context context, String msg) {
        boolean agreementDue = false;
        boolean tooltipDue = false;

        agreementDue = MNHelpers.AgreementHelper.shouldShowAgreement(context);

        MNHelpers.TooltipHelper.tooltipText = msg;
        tooltipDue = MNHelpers.TooltipHelper.shouldShowTooltip(context);
        return agreementDue || tooltipDue;
    }

    /**
     * Resets dismissal state so the popups can become due again; each branch creates its helper's
     * default SharedPreferences on first use.
     */
    public static void clearDismissFlags(final Context context, boolean clear_agree, boolean clear_tooltip) {
        if (clear_agree == true) {
            if (MNHelpers.AgreementHelper.prefs == null) {
                MNHelpers.AgreementHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }

            SharedPreferences.Editor editor = MNHelpers.AgreementHelper.prefs.edit();
            // Putting null through the editor removes the key, per the SharedPreferences contract;
            // commit writes synchronously before the state is reset.
            editor.putString("mnstd_agree_dismiss_flag", null);
            editor.commit();
            MNHelpers.AgreementHelper.state = 0;
        }

        if (clear_tooltip == true) {
            if (MNHelpers.TooltipHelper.prefs == null) {
                MNHelpers.TooltipHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            SharedPreferences.Editor editor = MNHelpers.TooltipHelper.prefs.edit();
            // The tooltip flag is set to an empty string rather than removed, and the postpone
            // time to 0. The tooltip text is also cleared, so no tooltip launches until new text
            // is given.
            editor.putString("mnstd_tooltip_dismiss_flag1", "");
            editor.putLong("mnstd_tooltip_postpone_time1", 0);
            editor.commit();
            MNHelpers.TooltipHelper.state = 0;
            MNHelpers.TooltipHelper.tooltipText = null;
        }
    }

    public static void exitApp(boolean forced) {
        if (forced == true) {
            // The forced path kills the process immediately. The other path exits through
            // System.exit.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            System.exit(0);
        }
    }

    /**
     * Any failure of the lookup, normally NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the Java class behind the reference, with primitives boxed: int maps to Integer and
     * void to Void. The cast requires the reference to be a KClassImpl.
     */
    public static final <T> Class<T> getJavaClass(KClassRef<T> $this$java) {
        Class jClass = ((KClassImpl) $this$java).jClass;
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        String name = jClass.getName();
        switch (name) {
            case "boolean":
                jClass = Boolean.class;
                break;
            case "char":
                jClass = Character.class;
                break;
            case "byte":
                jClass = Byte.class;
                break;
            case "short":
                jClass = Short.class;
                break;
            case "int":
                jClass = Integer.class;
                break;
            case "float":
                jClass = Float.class;
                break;
            case "long":
                jClass = Long.class;
                break;
            case "double":
                jClass = Double.class;
                break;
            case "void":
                jClass = Void.class;
                break;
            default:
                break;
        }
        return jClass;

    }

    /**
     * Samples pixels at a fixed stride and bins their brightness. The bitmap counts as dark when
     * pixels below 128 are at least as many as those at 128 or above. Passing -1 selects the 2.5
     * default.
     */
    public static boolean isMostlyDark(Bitmap bitmap, float darkLimit) {

        if (darkLimit == -1)
            darkLimit = 2.5f;

        MNHelpersEx helpers = MNHelpersEx.getInstance(null);

        int h = bitmap.getHeight();
        int[] histogram = new int[256];
        int w = bitmap.getWidth();
        int size = w * h;

        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // darkLimit is the percentage of pixels sampled
        int step = (int) ((float) size / (darkLimit * (float) size / 100.0f));
        int i;
        for (i = 0; i < size; i += step) {

            // The brightness has to lie in 0 to 255 to index the histogram.
            int brightness = helpers.getBrightness(pixels[i]);

            histogram[brightness] = histogram[brightness] + 1;
        }
        i = 0;
        int j = 0;
        // Bins 0 to 127 add to j and bins 128 to 255 add to i; a tie returns true.
        for (int k = 0; k < 256; k++) {
            if (k < 128)
                j = j + histogram[k];
            else
                i = i + histogram[k];
        }
        return (i <= j);
    }

    /**
     * Delegates to the shared MNHelpersEx instance for ctx.
     */
    public static int getBrightness(Context ctx, int color) {
        MNHelpersEx helpers = MNHelpersEx.getInstance(ctx);
        return helpers.getBrightness(color);
    }

    /**
     * Lightens dark colours and darkens light ones. With integer division the thresholds are 25
     * and 128: brightness below 25 shifts by +0.4, below 128 by +0.3, and 128 or more by -0.3.
     * Example: brightness 200 gives a -0.3 shift.
     */
    public static int getAdjustedBrightnessColor(Context ctx, int color) {
        MNHelpersEx helpers = MNHelpersEx.getInstance(ctx);

        int bright = getBrightness(ctx, color);
        float f;
        if (bright < (256 / 10))
            f = 0.4f;
        else if (bright < (256 / 2))
            f = 0.3f;
        else {
            f = -0.3f;
        }
        return helpers.shiftBrightness(color, f);
    }

    /**
     * Wraps the name and version in an MNStdHttpLibraryVersionComponent and returns a Component
     * for AnalyticsRegistrar whose factory is a ComponentFactoryAdapter around it.
     */
    public static Component<?> createComponent(String name, String version) {
        MNStdHttpLibraryVersionComponent libraryVersion = new MNStdHttpLibraryVersionComponent(name, version);
        Component.Builder builder = Component.builder(AnalyticsRegistrar.class);
        builder.type = 1;
        builder.factory(new ComponentFactoryAdapter(libraryVersion));
        return builder.build();
    }

    /**
     * Null when the application info lookup fails.
     */
    public static Drawable getAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            final String pkgName = context.getApplicationContext().getPackageName();
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (Exception e) {
        }
        return (appInfo != null && pm != null) ? pm.getApplicationIcon(appInfo) : null;
    }

    /**
     * Null when the class is not found; other errors from loading or static initialisation still
     * propagate.
     */
    public static Class<?> classForName(String className) {
        Class<?> resolved = null;

        try {
            resolved = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return resolved;
    }

    /**
     * Falls back to "(unknown)" when the lookup fails; the label is cast from CharSequence to
     * String.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = context.getPackageManager();

            final String pkgName = context.getApplicationContext().getPackageName();
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (Exception e) {

        }

        String appName = "(unknown)";
        if (appInfo != null && pm != null) {
            appName = (String) pm.getApplicationLabel(appInfo);
        }

        return appName;
    }

    /**
     * The cast means params must be an HttpParams.
     */
    public static void setSocketBufferSize(HttpParams params, int size) {
        requireNonNullParam(params, "HTTP parameters");
        // The size is stored as given, with no range check.
        params.setIntParameter("http.socket.buffer-size", size);
    }

    public static void setProtocolVersion(HttpParams params, ProtocolVersion version) {
        requireNonNullParam(params, "HTTP parameters");
        params.setParameter("http.protocol.version", version);
    }

    public static void setUserAgent(HttpParams params, String useragent) {
        requireNonNullParam(params, "HTTP parameters");
        params.setParameter("http.useragent", useragent);
    }

    public static void setTcpNoDelay(HttpParams params, boolean value) {
        requireNonNullParam(params, "HTTP parameters");
        params.setBooleanParameter("http.tcp.nodelay", value);
    }

    /**
     * Null gives false, and direct-boot receive intents are excluded first. Otherwise the result
     * is true only when the google.c.a.e extra is the string "1".
     */
    @KeepForSdk
    public static boolean isFcmAnalyticsIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();

        if ("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
            return false;
        }

        return "1".equals(intent.getStringExtra("google.c.a.e"));
    }

    /**
     * Turns message extras into an analytics Bundle and logs it under the "fcm" origin; intent
     * must not be null.
     */
    public static void logNotificationEvent(String event, Intent intent) {
        Bundle params = new Bundle();

        // Campaign id and name are copied whenever present, even if empty. Label and channel are
        // copied only when non-empty, and the sender only when it is a /topics/ path.
        String campaignId = intent.getStringExtra("google.c.a.c_id");
        if (campaignId != null) {
            params.putString("_nmid", campaignId);
        }
        String campaignName = intent.getStringExtra("google.c.a.c_l");
        if (campaignName != null) {
            params.putString("_nmn", campaignName);
        }
        String messageLabel = intent.getStringExtra("google.c.a.m_l");
        if (!TextUtils.isEmpty(messageLabel)) {
            params.putString("label", messageLabel);
        }
        String messageChannel = intent.getStringExtra("google.c.a.m_c");
        if (!TextUtils.isEmpty(messageChannel)) {
            params.putString("message_channel", messageChannel);
        }

        String topic = intent.getStringExtra("from");
        if (topic != null && topic.startsWith("/topics/")) {
            params.putString("_nt", topic);
        }

        // Both timestamps have to parse as int; a bad value is logged and skipped, and the rest of
        // the event is still sent.
        if (intent.hasExtra("google.c.a.ts")) {
            try {
                int sendEventTimeStamp = Integer.parseInt(intent.getStringExtra("google.c.a.ts"));
                params.putInt("_nmt", sendEventTimeStamp);
            } catch (NumberFormatException e1) {
                Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e1);
            }
        }

        if (intent.hasExtra("google.c.a.udt")) {
            try {
                int messageTime = Integer.parseInt(intent.getStringExtra("google.c.a.udt"));
                params.putInt("_ndt", messageTime);
            } catch (NumberFormatException e3) {
                Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e3);
            }
        }

        // The message type is added only for the _nr and _nf events: "display" when the extras
        // hold a display message, "data" otherwise, including when there are no extras.
        if ("_nr".equals(event) || "_nf".equals(event)) {
            String messageType = intent.getExtras() != null && BundleUtils.isDisplayMessage(intent.getExtras()) ? "display" : "data";
            params.putString("_nmc", messageType);
        }

        // The params are formatted for the log only when debug logging is on.
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            String paramsString = String.valueOf(params);
            int tagLength = StringUtils.limitTag(event, 22);
            Log.d("FirebaseMessaging", StringUtils.concatSized(paramsString.length() + tagLength, "Sending event=", event, " params=", paramsString));
        }
        FirebaseAppInstance firebase = FirebaseAppInstance.getInstance();
        // The app is initialised before the component lookup; without an analytics provider the
        // event is dropped with a warning.
        firebase.ensureInitialized();
        AnalyticsProvider analyticsConnector = firebase.components.get(AnalyticsProvider.class);
        if (analyticsConnector != null) {
            ((AnalyticsLogger) analyticsConnector).logEvent("fcm", event, params);
        } else {
            Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing");
        }
    }

    /**
     * Renders a blurred, tinted copy of d into a new transparent workingWidth x workingHeight
     * bitmap, shifted by offsetX and offsetY. Unless devicespecific is set, d itself is then drawn
     * centred on top. d's bounds are left at drawableWidth x drawableHeight.
     */
    public static Bitmap blurDrawable(Drawable d, int workingWidth, int workingHeight, int transX, int transY, int drawableWidth,
                                      int drawableHeight, int radius, int dark_clr, int offsetX, int offsetY, float darkLevel, boolean devicespecific)
    {
        Bitmap dbg = Bitmap.createBitmap(workingWidth, workingHeight, Bitmap.Config.ARGB_8888);
        Bitmap result = dbg;
        final Canvas c = new Canvas(result);
        // CLEAR mode makes every pixel fully transparent, so only what is drawn afterwards has
        // colour.
        c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        Bitmap back = dbg;
        // The tinted copy is only built when the working area can hold the drawable. Otherwise the
        // empty result is blurred, so no shadow shows.
        if ((workingWidth >= drawableWidth) && (workingHeight >= drawableHeight))
        {
            back = Bitmap.createBitmap(workingWidth, workingHeight, Bitmap.Config.ARGB_8888);
            int[] pxls = new int[workingWidth * workingHeight];
            final Canvas c2 = new Canvas(back);
            c2.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // The drawable is drawn at (transX, transY), and colorizeAlpha then recolours its
            // pixels with darkLevel and the RGB of dark_clr; the mask drops dark_clr's alpha byte.
            d.setBounds(0, 0, drawableWidth, drawableHeight);
            c2.save();
            c2.translate(transX, transY);
            d.draw(c2);
            c2.restore();
            back.getPixels(pxls, 0, workingWidth, 0, 0, workingWidth, workingHeight);
            MNHelpersEx helpers = MNHelpersEx.getInstance(null);
            helpers.colorizeAlpha(pxls, darkLevel, dark_clr & 0x00ffffff);
            back.setPixels(pxls, 0, workingWidth, 0, 0, workingWidth, workingHeight);
        }
        // radius is passed as the blur scale for every pass.
        float scale = (float)radius;

        int workW = back.getWidth();
        int workH = back.getHeight();

        int[] pixels = new int[workW*workH];
        int[] pixels2 = new int[workW*workH];

        back.getPixels(pixels, 0, workW, 0, 0, workW, workH);
        MNHelpersEx helpers = MNHelpersEx.getInstance(null);
        // Premultiplying before blurring keeps colour from transparent pixels from bleeding into
        // the edges; the step is undone after the passes.
        helpers.premultiply(pixels, 0, pixels.length);

        int passes = 1;

        // Each pass blurs horizontally, then vertically on the transposed result.
        for (int p=0; p<passes; ++p) {
            helpers.boxBlurRows(pixels, pixels2, workW, workH, scale);
            helpers.boxBlurRows(pixels2, pixels, workH, workW, scale);
        }

        // Together with the loop's single pass this blurs twice in each direction; repeated box
        // blurs come closer to a smooth Gaussian falloff.
        helpers.boxBlurRows(pixels, pixels2, workW, workH, scale);
        helpers.boxBlurRows(pixels2, pixels, workH, workW, scale);

        helpers.unpremultiply(pixels, 0, pixels.length);

        // The blurred copy is drawn onto the cleared result at the offset and freed right after.
        Bitmap tmp = Bitmap.createBitmap(pixels, workW, workH, Bitmap.Config.ARGB_8888);
        c.drawBitmap(tmp, offsetX, offsetY, null);
        tmp.recycle();

        // Draw image
        if (!devicespecific) {
            // Centring uses the integer half of each size difference, so an odd difference puts
            // the extra pixel on the right or bottom.
            c.translate((workingWidth - drawableWidth) / 2, (workingHeight - drawableHeight) / 2);
            d.setBounds(0, 0, drawableWidth, drawableHeight);
            d.draw(c);
        }
        return result;
    }

    /**
     * The bitmap shrunk by the factor (2.5 gives 40% of each side); null stays null.
     */
    public static Bitmap scaleDown(Bitmap bitmap, float factor) {
        if (bitmap == null) {
            return null;
        }
        // Each side is at least 1, since createScaledBitmap rejects zero sizes. Example: a 3 px
        // side with factor 4 becomes 1, not 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / factor)),
                Math.max(1, (int) (bitmap.getHeight() / factor)), true);
    }

    /**
     * Builds a flat rectangle background whose pressed state shifts brightness by 0.15, lighter
     * for colours below brightness 128 and darker otherwise.
     */
    public static Drawable createPressedStateDrawable (Context ctx, int colour)
    {
        StateListDrawable states = new StateListDrawable();
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        ShapeDrawable pressed = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(colour);
        Paint p = pressed.getPaint();
        float ratio = getBrightness(ctx, colour)<128?0.15f:-0.15f;
        p.setColor(MNHelpersEx.getInstance(ctx).shiftBrightness(colour, ratio));
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // The pressed entry is added first because a StateListDrawable uses the first matching
        // state set; the {0} entry acts as the fallback for every other state.
        states.addState(new int[] { 0 }, normal);
        return states;
    }


    /**
     * With loseAspectRatio the bitmap is stretched to exactly the requested size. Otherwise both
     * sides are divided by the larger of the two ratios, so the result fits. Example: 400x200 into
     * 100x100 gives ratios 4 and 2, so 100x50. Smaller bitmaps are enlarged the same way, and
     * filtering is off in both cases.
     */
    public static Bitmap scaleBitmap(Bitmap scaleBmp, int resizeWidth, int resizeHeight, boolean loseAspectRatio) {
        int width = scaleBmp.getWidth();
        int height = scaleBmp.getHeight();

        if (loseAspectRatio) {
            return Bitmap.createScaledBitmap(
                    scaleBmp, resizeWidth, resizeHeight, false);
        }

        // Fit inside the requested size while keeping the aspect ratio.
        float scalingFactor = width / (float) resizeWidth;
        float heightFactor = height / (float) resizeHeight;
        if (heightFactor > scalingFactor) {
            scalingFactor = heightFactor;
        }

        return Bitmap.createScaledBitmap(scaleBmp, (int) (width / scalingFactor), (int) (height / scalingFactor), false);
    }

    public static Drawable loadDrawableFromPath(Context ctx, String thepath, String filename, String ext)
    {
        // Directory, file name and extension are joined with no separator added, so thepath must
        // end with one, and a null path becomes the text "null". The extension gets a '.' only
        // when it does not already start with one.
        String path = String.valueOf(thepath);
        path += filename;
        if (ext!= null)
            path += (ext.charAt(0)=='.'?"":".") + ext;
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (null==bm)
            return null;
        // A bitmap with a valid nine-patch chunk becomes a NinePatchDrawable with empty padding,
        // and anything else a plain BitmapDrawable; a file that fails to decode gives null.
        byte[] chunk = bm.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk))
            return new NinePatchDrawable(ctx.getResources(), bm, chunk, new Rect(), null);
        return new BitmapDrawable(ctx.getResources(), bm);
    }


    public static Drawable loadDrawableFromDir(Context ctx, String path, String key)
    {
        // Tries key + ".9.png" first, then key + ".png"; null when neither decodes.
        Drawable fromdir = loadDrawableFromPath(ctx, path, key, "9.png");
        if (null!=fromdir)
            return fromdir;
        fromdir = loadDrawableFromPath(ctx, path, key, "png");
        return fromdir;

    }

    /**
     * Builds a horizontal row with a fixed background colour: an optional haloed icon first, then
     * the text filling the remaining width.
     */
    public static View createIconTextRow(Context ctx, Drawable d, String text) {

        float f;
        LinearLayout ll = new LinearLayout(ctx);
        LinearLayout iconll;
        TextView tv;
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        f = 10.0f;
        f = MNHelpers.DisplayUtils.dpToPixels(ctx, f, false);
        // Left and bottom padding are 10dp, top is 8dp and right is none.
        ll.setPadding((int)f, MNHelpers.DisplayUtils.dpToPixels(ctx, 8.0f, false), 0, (int)f);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setBackgroundColor(0xFF008CE6);

        iconll = null;
        ImageView ll_iv = null;
        // Without a drawable no icon container or image view is made, and the row holds only the
        // text.
        if (null!=d) {
            iconll = new LinearLayout(ctx);
            iconll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            iconll.setGravity(Gravity.CENTER);
            iconll.setBackground(null);
            int padding = MNHelpers.DisplayUtils.dpToPixels(ctx, 1.0f, true);
            iconll.setPadding(padding, padding, padding, padding);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconll.getLayoutParams();
            lp.rightMargin = MNHelpers.DisplayUtils.dpToPixels(ctx, 10.0f, false);
            iconll.setLayoutParams(lp);

            ll_iv = new ImageView(ctx);
            // The image view is a square of 0.3 times the value from getDensityDpi, in pixels; at
            // 480 that is 144 px, and FIT_CENTER scales the bitmap into it.
            double density = MNHelpers.DisplayUtils.getDensityDpi(ctx);
            padding = (int)(density * 0.3);
            ll_iv.setLayoutParams(new LinearLayout.LayoutParams(padding, padding));
            ll_iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            padding = MNHelpers.DisplayUtils.dpToPixels(ctx, 2.0f, true);

            // The icon size is padded by 2dp on each side to leave room for the halo, and the icon
            // is drawn inset by that padding. Example: a 48 px icon with 3 px padding gives a 54
            // px square drawn from (3, 3), blurred with radius 3 in white at darkLevel 100. The
            // icon is then drawn at ((54 - 48) / 2, (54 - 48) / 2) = (3, 3), right over its
            // blurred copy.
            int tmpsize = MNHelpers.DisplayUtils.getIconSizePx(ctx);
            d.setBounds(0,0, tmpsize, tmpsize);
            int newsize = tmpsize + (padding << 1);
            int des = (newsize - tmpsize)>>1;
            Bitmap b = blurDrawable(d, newsize, newsize, des, des, tmpsize, tmpsize, padding, Color.WHITE, 0,0, 100, false);
            ll_iv.setImageBitmap(b);
            // Ids 1 and 2 let callers find the icon and the text view inside the returned row.
            ll_iv.setId(1);
        }

        MNHelpers.DisplayUtils.dpToPixels(ctx, 1.5f, true);

        tv = new TextView(ctx);

        // Width 0 with weight 1 makes the text take whatever space the icon leaves; it stays on
        // one line and is cut with an ellipsis at the end.
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);

        tv.setLayoutParams(lpp);

        tv.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setId(2);

        // The image goes into its container before the container joins the row, which keeps the
        // icon before the text.
        if (null!=d)
            iconll.addView(ll_iv);



        if (null!=iconll)
            ll.addView(iconll);
        ll.addView(tv);

        return ll;
    }
}
