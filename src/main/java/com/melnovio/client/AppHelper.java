/*
 * Static helpers in four groups that share no state across groups: analytics and log reporting
 * gated by the stored "pointerV2Logs2" count, key event dispatch for platforms below API 28,
 * eight-word modular field arithmetic built on FieldMath, and an XOR digest of the APK's dex
 * headers. Log sending runs from flushPendingLog through sendPointLog to LogSender, and the class
 * lock plus the static sending flag stop a second send from starting while one is marked in
 * progress. Key dispatch caches its reflective lookups in static fields so that each lookup runs
 * only once. Products and squares go into sixteen-word buffers that fieldReduce brings back to
 * eight words.
 */
package com.melnovio.client;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.core.view.KeyEventDispatcher;
import androidx.core.view.ViewCompat;

import analytics.AnalyticsTracker;

import kotlin.io.CloseableKt;
import kotlinx.coroutines.internal.Symbol;
import com.tvjcg.d3377.kgzyp.R;

import common.AppUtils;
import common.FieldMath;

import views.KeyEventHelper;
import views.UnhandledKeyTag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import reporting.LogSender;

import state.BoolHolder;

import storage.LogQueue;
import common.PrefsStore;

public abstract class AppHelper {
    /**
     * Compared against eight-word little-endian values. Its top word is -1 (all ones), so any
     * value at least this large must also have z[7] == -1. That is why each comparison first makes
     * that cheaper test.
     */
    public static final int[] reductionConstant = {-977, -2, -1, -1, -1, -1, -1, -1};
    /**
     * Cached handle to the action bar's onMenuKeyEvent. It stays null when the lookup failed, and
     * menuMethodLookedUp keeps the lookup from being retried.
     */
    public static Method onMenuKeyEventMethod;
    /**
     * Cached accessible handle to Dialog's key listener field. It stays null when the lookup
     * failed, and keyListenerLookedUp keeps the lookup from being retried.
     */
    public static Field onKeyListenerField;
    /**
     * Set under the AppHelper class lock in sendPointLog, and every send is refused while it is
     * true. Nothing in this class clears it, so some other holder must reset it before later sends
     * can run.
     */
    public static volatile boolean sending;

    public static final int[] modulusConstant = {954529, 1954, 1, 0, 0, 0, 0, 0, -1954, -3, -1, -1, -1, -1, -1, -1};
    public static final int[] orderConstant = {-954529, -1955, -2, -1, -1, -1, -1, -1, 1953, 2};

    public static boolean menuMethodLookedUp;
    public static boolean keyListenerLookedUp;

    public static final Symbol completingAlready = new Symbol("COMPLETING_ALREADY");
    public static final Symbol completingWaitingChildren = new Symbol("COMPLETING_WAITING_CHILDREN");
    public static final Symbol completingRetry = new Symbol("COMPLETING_RETRY");
    public static final Symbol tooLateToCancel = new Symbol("TOO_LATE_TO_CANCEL");
    public static final Symbol sealed = new Symbol("SEALED");
    public static final BoolHolder falseHolder = new BoolHolder(false);
    public static final BoolHolder trueHolder = new BoolHolder(true);

    /**
     * Reports only once the stored "pointerV2Logs2" counter has reached 100; below that it returns
     * without tracking. Any exception while the event is built or tracked is swallowed, so callers
     * never see a failure.
     */
    public static void reportPointError(String reqId, String reason) {
        int counts = PrefsStore.prefs().getInt("pointerV2Logs2", 0);
        if (counts < 100) {
            return;
        }

        try {
            String fb_uid = AppConfigs.firstLaunch;
            // Every "s" is removed, not just a leading one, so "s12s" becomes "12".
            String siteCode = AppConfigs.getMetaDataString(CCAppClient.appContext, "siteCode").replace("s", "");
            String launchTime = PrefsStore.prefs().getString("point_v2_launch_time", "");

            JSONObject errorProperties = new JSONObject();
            // The reason is prefixed with "r:", so "timeout" is sent as "r:timeout".
            errorProperties.put("reason", "r:" + reason);
            errorProperties.put("siteCode", siteCode);
            errorProperties.put("launchTime", launchTime);
            errorProperties.put("counts", counts);
            errorProperties.put("reqId", reqId);
            AnalyticsTracker.instance.track("V2_POINT_ERROR_REASON", errorProperties);
        } catch (Exception ignore) {
        }
    }

    /**
     * Sends at most one queued entry per call. The head of LogQueue is removed before sending, so
     * if sendPointLog then declines (non-HTTP URL, zero counter, send in progress), that entry is
     * lost and not requeued.
     */
    public static void flushPendingLog() {
        try {
            if (LogQueue.getInstance().queue.size() > 0) {
                Object pendingLog = LogQueue.getInstance().queue.remove(0);
                if (pendingLog != null) {
                    sendPointLog(pendingLog.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on API 28 and above, and also for an event object already seen on this root
     * view, so repeated delivery does not dispatch twice. Otherwise the key code is matched
     * against captured views. True means a captured view existed, even if its weak reference has
     * since been cleared.
     */
    public static boolean dispatchUnhandledKey(View rootView, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        // The tag lives on the root view, so each view hierarchy keeps its own last event and
        // captures.
        UnhandledKeyTag tag = (UnhandledKeyTag) rootView.getTag(R.id.tag_unhandled_key_event_manager);
        if (tag == null) {
            tag = new UnhandledKeyTag();
            rootView.setTag(R.id.tag_unhandled_key_event_manager, tag);
        }
        if (tag.lastEvent != null && tag.lastEvent.get() == event) {
            return false;
        }
        tag.lastEvent = new WeakReference<>(event);
        WeakReference<View> targetView = null;
        if (tag.pendingViews == null) {
            tag.pendingViews = new SparseArray<>();
        }
        SparseArray<WeakReference<View>> pendingViews = tag.pendingViews;

        // An ACTION_UP is delivered to the view that captured its key code,
        // and that capture is cleared afterwards.
        WeakReference<View> view;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            int index = pendingViews.indexOfKey(event.getKeyCode());
            if (index >= 0) {
                // Found it, remove and continue
                view = pendingViews.valueAt(index);
                pendingViews.removeAt(index);
            } else {
                // An UP without a DOWN
                view = null;
            }
        } else {
            view = null;
        }
        if (view == null) {
            // Otherwise look up the view that captured this key code
            view = pendingViews.get(event.getKeyCode());
        }

        if (view != null) {
            targetView = view;
        }
        if (targetView != null) {
            View target = targetView.get();
            // Only views with click listeners get the unhandled dispatch, but the key still counts
            // as consumed below.
            if (target != null && ViewCompat.hasOnClickListeners(target)) {
                UnhandledKeyTag.dispatchUnhandled(target);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no delegate, and from API 28 the delegate handles everything.
     * Below that, an Activity or Dialog callback is dispatched by hand: window first, then the
     * unhandled-key helper, then KeyEvent.dispatch with the callback as receiver. Any other
     * callback tries decorView's unhandled-key path before the delegate.
     */
    public static boolean dispatchKeyEventCompat(KeyEventDispatcher.Component keyDispatchDelegate, View decorView, Window.Callback fallbackCallback, KeyEvent event) {
        if (keyDispatchDelegate == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            return keyDispatchDelegate.superDispatchKeyEvent(event);
        }

        final Window.Callback cb = fallbackCallback;
        if (cb instanceof Activity) {
            Activity act = (Activity) cb;
            // Notifies the activity even when a later step consumes the key.
            act.onUserInteraction();
            Window win = act.getWindow();
            if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                ActionBar actionBar = act.getActionBar();
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    boolean handled = false;
                    // Runs only once. A missing method leaves onMenuKeyEventMethod null, and the
                    // menu path is then skipped on every later call.
                    if (!menuMethodLookedUp) {
                        try {
                            onMenuKeyEventMethod =
                                    actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ignored) {
                        }
                        menuMethodLookedUp = true;
                    }
                    if (onMenuKeyEventMethod != null) {
                        try {
                            Object ret = onMenuKeyEventMethod.invoke(actionBar, event);
                            // A null return, like any reflection failure, leaves handled false, so
                            // the key goes on to the window.
                            if (ret != null) {
                                handled = (Boolean) ret;
                            }
                        } catch (IllegalAccessException | InvocationTargetException ignored) {
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
            }
            if (!win.superDispatchKeyEvent(event)) {
                View winDecor = win.getDecorView();
                // Unconsumed keys go to captured unhandled-key views, and only then to the
                // activity itself. The decor view's dispatcher state is passed so
                // KeyEvent.dispatch can track long presses.
                return KeyEventHelper.dispatchUnhandledKey(winDecor, event)
                        || event.dispatch(
                        act, winDecor != null
                                ? winDecor.getKeyDispatcherState() : null, act);
            } else {
                return true;
            }
        } else if (cb instanceof Dialog) {
            Dialog dialog = (Dialog) cb;
            if (!keyListenerLookedUp) {
                try {
                    // The field is private, so setAccessible is needed before the later get.
                    onKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                    onKeyListenerField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                }
                keyListenerLookedUp = true;
            }
            DialogInterface.OnKeyListener listener = null;
            if (onKeyListenerField != null) {
                try {
                    listener = (DialogInterface.OnKeyListener) onKeyListenerField.get(dialog);
                } catch (IllegalAccessException ignored) {
                }
            }

            // A listener that returns true consumes the key before the dialog window ever sees it.
            if (listener == null || !listener.onKey(dialog, event.getKeyCode(), event)) {
                Window win = dialog.getWindow();
                if (!win.superDispatchKeyEvent(event)) {
                    View winDecor = win.getDecorView();
                    return KeyEventHelper.dispatchUnhandledKey(winDecor,
                            event)
                            || event.dispatch(dialog, winDecor != null
                            ? winDecor.getKeyDispatcherState() : null, dialog);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            // Neither an Activity nor a Dialog: decorView, when present, is tried first, and the
            // delegate's default dispatch is the fallback.
            return (decorView != null && KeyEventHelper.dispatchUnhandledKey(decorView, event))
                    || keyDispatchDelegate.superDispatchKeyEvent(event);
        }
    }

    /**
     * The full sixteen-word product goes into a temporary before reduction, so z may be the same
     * array as x or y.
     */
    public static void fieldMultiply(int[] x, int[] y, int[] z)
    {
        int[] tt = new int[16];

        FieldMath.multiply(x, y, tt);

        fieldReduce(tt, z);
    }

    /**
     * Reduces the sixteen-word little-endian value xx into eight words z. Two folding passes bring
     * it to eight words, then subtractModulus is applied once when needed. Example: xx[8] = 1 with
     * all other words zero gives c0 = 977 and c1 = 1, so z becomes 2^32 + 977, the value that
     * 2^256 folds to.
     */
    public static void fieldReduce(int[] xx, int[] z)
    {
        // Folds the upper eight words into the lower ones as xx[i + 8] * (2^32 + 977)
        long k = 977 & 0xFFFFFFFFL;

        long xx8 = xx[8] & 0xFFFFFFFFL;
        long c0 = k * xx8 + (xx[0] & 0xFFFFFFFFL);
        // z0 to z3 are kept in locals because the second pass adds into these same four words.
        int z0 = z[0] = (int) c0;
        long xx9 = xx[9] & 0xFFFFFFFFL;
        // Each high word adds 977 times itself at its own position and itself once more one word
        // up. Carries move upward through the top 32 bits of each long.
        long c1 = k * xx9 + xx8 + (xx[1] & 0xFFFFFFFFL) + (c0 >>> 32);
        int z1 = z[1] = (int) c1;
        long xx10 = xx[10] & 0xFFFFFFFFL;
        long c2 = k * xx10 + xx9 + (xx[2] & 0xFFFFFFFFL) + (c1 >>> 32);
        int z2 = z[2] = (int) c2;
        long xx11 = xx[11] & 0xFFFFFFFFL;
        long c3 = k * xx11 + xx10 + (xx[3] & 0xFFFFFFFFL) + (c2 >>> 32);
        int z3 = z[3] = (int) c3;
        long xx12 = xx[12] & 0xFFFFFFFFL;
        long c4 = k * xx12 + xx11 + (xx[4] & 0xFFFFFFFFL) + (c3 >>> 32);
        z[4] = (int) c4;
        long xx13 = xx[13] & 0xFFFFFFFFL;
        long c5 = k * xx13 + xx12 + (xx[5] & 0xFFFFFFFFL) + (c4 >>> 32);
        z[5] = (int) c5;
        long xx14 = xx[14] & 0xFFFFFFFFL;
        long c6 = k * xx14 + xx13 + (xx[6] & 0xFFFFFFFFL) + (c5 >>> 32);
        z[6] = (int) c6;
        long xx15 = xx[15] & 0xFFFFFFFFL;
        long c7 = k * xx15 + xx14 + (xx[7] & 0xFFFFFFFFL) + (c6 >>> 32);
        z[7] = (int) c7;

        // Fold the remaining carry the same way
        long cc = (c7 >>> 32) + xx15;
        // cc holds the carry out of word 7 plus xx[15], whose 2^32 term had no higher word to land
        // in. cc can exceed 32 bits, so its high part cc1 is folded as well.
        long cc0 = cc & 0xFFFFFFFFL;
        long d0 = k * cc0 + (z0 & 0xFFFFFFFFL);
        z[0] = (int) d0;
        long cc1 = cc >>> 32;
        long d1 = k * cc1 + cc0 + (z1 & 0xFFFFFFFFL) + (d0 >>> 32);
        z[1] = (int) d1;
        // cc1 sits one word above cc0, so it contributes 977 * cc1 to word 1 and cc1 to word 2,
        // the same pattern one word higher.
        long d2 = cc1 + (z2 & 0xFFFFFFFFL) + (d1 >>> 32);
        z[2] = (int) d2;
        long d3 = (d2 >>> 32) + (z3 & 0xFFFFFFFFL);
        z[3] = (int) d3;

        // If word 3 carried out, addWordTo takes that carry into the upper words. Either a nonzero
        // return from it or a result not below reductionConstant triggers one subtractModulus.
        if (((d3 >>> 32) != 0 && FieldMath.addWordTo(8, 4, z) != 0) || (z[7] == -1 && FieldMath.isGreaterOrEqual(z, reductionConstant)))
        {
            FieldMath.subtractModulus(8, 977, z);
        }
    }

    /**
     * Folds one overflow word x into z by adding x times (2^32 + 977). With x = 2, word 0 gains
     * 1954 and word 1 gains 2. When x is 0, it skips straight to the final range check.
     */
    public static void fieldMulSmall(int x, int[] z)
    {
        if (x != 0)
        {
            long x0 = x & 0xFFFFFFFFL;
            long c0 = (977 & 0xFFFFFFFFL) * x0 + (z[0] & 0xFFFFFFFFL);
            z[0] = (int) c0;
            long c1 = x0 + (z[1] & 0xFFFFFFFFL) + (c0 >>> 32);
            z[1] = (int) c1;
            long c2 = (c1 >>> 32) + (z[2] & 0xFFFFFFFFL);
            z[2] = (int) c2;

            if ((c2 >>> 32) != 0 && (FieldMath.addWordTo(8, 3, z) != 0))
            {
                FieldMath.subtractModulus(8, 977, z);
                // Skips the range check below, since this branch has already applied
                // subtractModulus.
                return;
            }
        }

        if (z[7] == -1 && FieldMath.isGreaterOrEqual(z, reductionConstant))
        {
            FieldMath.subtractModulus(8, 977, z);
        }
    }

    /**
     * Drops any URL that AppUtils rejects as non-HTTP. A zero "pointerV2Logs2" count or a send in
     * progress ends the call; otherwise sending is set and a LogSender gets the URL, the count and
     * a callback bound to the URL.
     */
    public static void sendPointLog(String logUrl) {
        if (!AppUtils.isHttpUrl(logUrl)) {
            return;
        }
        PointerV2Callback pointerV2Callback = new PointerV2Callback(logUrl);
        // Holding the lock makes checking and setting sending one step, so two threads cannot both
        // start a send.
        synchronized (AppHelper.class) {
            int failureCount = PrefsStore.prefs().getInt("pointerV2Logs2", 0);
            if (failureCount == 0 || sending) {
                return;
            }
            sending = true;
            new LogSender(logUrl, failureCount).send(pointerV2Callback);
        }
    }

    /**
     * Like fieldMultiply with x times itself. z may be the same array as x because the square goes
     * to a temporary first.
     */
    public static void fieldSquare(final int[] x, int[] z)
    {
        int[] tt = new int[16];

        FieldMath.square(x, tt);

        fieldReduce(tt, z);
    }

    /**
     * The first squaring reads x, and later ones read z. Any n of 1 or less gives a single
     * squaring, and n = 3 yields x^8.
     */
    public static void fieldSquareN(int[] x, int n, int[] z)
    {
        int[] tt = new int[16];

        FieldMath.square(x, tt);

        fieldReduce(tt, z);

        while (--n > 0)
        {
            FieldMath.square(z, tt);
            fieldReduce(tt, z);
        }
    }

    /**
     * A carry out of the eight-word sum, or a sum of p or more, is folded by addModulus on the
     * wrapped result, as in fieldMulSmall.
     */
    public static void fieldAddReduce(int[] x, int[] y, int[] z)
    {
        int tt = FieldMath.add(x, y, z);

        if (tt != 0 || (z[7] == -1 && FieldMath.isGreaterOrEqual(z, reductionConstant)))
        {
            FieldMath.addModulus(8, 977, z);
        }
    }

    /**
     * Returns the 20 bytes at offsets 12 to 31, the dex header's signature field. It returns null
     * when a single read yields fewer than 32 bytes, or the magic does not start "dex\n" with a
     * zero at byte 7. The stream is closed on both paths, with the failure as cause when something
     * throws.
     */
    public static byte[] readDexEntry(ZipFile zipFile, ZipEntry dexEntry) throws IOException {
        InputStream in = zipFile.getInputStream(dexEntry);
        byte[] header;
        try {
            final int headerOffset = 12;
            final int headerLen = 32;
            byte[] buf = new byte[headerLen];

            if ((in.read(buf, 0, headerLen) != headerLen)
                    || (buf[0] & 0xFF) != 'd'
                    || (buf[1] & 0xFF) != 'e'
                    || (buf[2] & 0xFF) != 'x'
                    || (buf[3] & 0xFF) != '\n'
                    || (buf[7] & 0xFF) != 0) {
                header = null;
            } else {
                header = Arrays.copyOfRange(buf, headerOffset, headerLen);
            }
        } catch (Throwable t) {
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(in, t);
            }
        }
        CloseableKt.closeFinally(in, null);
        return header;
    }

    /**
     * XORs together the header bytes of every classes*.dex in the application's APK.
     */
    public static byte[] readAllDexBytes(ApplicationInfo appInfo) throws IOException {
        // An unreadable APK yields null, not an exception.
        File appFile = new File(appInfo.sourceDir);

        if (!appFile.canRead()) {
            return null;
        }

        byte[] xorHash = null;
        ZipFile zipFile = new ZipFile(appFile, ZipFile.OPEN_READ);

        try {
            ZipEntry dexEntry = zipFile.getEntry("classes.dex");
            // If classes.dex is missing or its header is invalid, xorHash stays null and no other
            // entries are read.
            if (dexEntry != null) {
                xorHash = readDexEntry(zipFile, dexEntry);
            }

            if (xorHash != null) {
                // Entries are taken in order from classes2.dex. The first missing or invalid one
                // ends the loop, so classes4.dex is ignored when classes3.dex is absent.
                for (int i = 2; ; i++) {
                    dexEntry = zipFile.getEntry("classes" + i + ".dex");
                    if (dexEntry == null) {
                        break;
                    }

                    byte[] dexContentHash = readDexEntry(zipFile, dexEntry);
                    if (dexContentHash == null) {
                        break;
                    }

                    // Both arrays are 20 bytes long, so each new header is XORed into the running
                    // result in place. With only classes.dex, the result is that file's header
                    // bytes.
                    int index = xorHash.length;
                    int j;
                    while (--index >= 0) {
                        j = index ;
                        xorHash[j] ^= dexContentHash[index];
                    }
                }
            }
        } catch (Throwable t) {
            // The zip file is closed with the failure as cause before the failure is rethrown.
            try {
                throw t;
            } finally {
                CloseableKt.closeFinally(zipFile, t);
            }
        }
        CloseableKt.closeFinally(zipFile, null);

        return xorHash;
    }
}
