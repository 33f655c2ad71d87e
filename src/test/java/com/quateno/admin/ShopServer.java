package com.quateno.admin;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Brings up the stub shop (stubs/shop/shop.py) on this machine unless it already answers. */
public class ShopServer {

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
