package com.quateno.admin;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * Brings up the stub shop (stubs/shop/shop.py) on this machine unless it already answers; also
 * the waits and touches the tests share.
 */
public class ShopServer {

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Drags across the middle of a laid-out view, from one x to another, as one touch. */
    public static void drag(View view, float from, float to) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
    }

    public static void start() throws Exception {
        if (answers()) {
            return;
        }
        String dir = System.getProperty("shop.dir", "target/shop");
        final Process shop = new ProcessBuilder("python3", "stubs/shop/shop.py", dir)
                .redirectErrorStream(true).redirectOutput(new File(dir, "shop.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                shop.destroy();
            }
        });
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
