/*
 * Runs the app's three request classes against the shop that ShopServer brings up, plus one drag
 * test on RangeSeekBar. Each request gets a Recorder, the Callbacks implementation here, which
 * appends one short entry per callback to a log, so a test can assert both which callbacks ran and
 * in what order. send builds the request, whose constructor alone starts it, then pumps the main
 * looper until postexecute has logged. The first test depends on its own order: the login response
 * supplies the session that the later orders request needs.
 */
package com.quateno.admin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.util.RangeSeekBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private static final String CSRF = "https://store.example/user/login/?type=csrf";
    private static final String LOGIN = "https://store.example/user/login/";
    private static final String ORDERS = "http://store.example/user/orders/?format=json";
    /**
     * The Robolectric application; the cookie store and the "Users" preferences are both read
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void shop() throws Exception {
        ShopServer.start();
    }

    @Test
    public void headPostAndGetSendTheStoredCookiesAndReportTheirResults() throws Exception {
        String head = send("HEAD", CSRF, null).log.toString();
        // Only the ends of the log are fixed, so whatever HEAD logs between pre and post is not
        // checked; the log itself is the failure message.
        assertTrue(head, head.startsWith("pre " + CSRF + ";") && head.endsWith(";post " + CSRF + " 200;"));
        // A fresh store over the same context still finds the token, so the HEAD request left the
        // cookie in persistent storage.
        List<Cookie> cookies = new PersistentCookieStore(context).getCookies();
        assertEquals("csrftoken 32", cookies.get(0).getName() + " " + cookies.get(0).getValue().length());

        Recorder wrong = send("POST", LOGIN, "wrong");
        // "form" comes from preparePostData, before the response. On an error status, postexecute
        // receives "failed" where the URL would be, together with the status.
        assertEquals("pre " + LOGIN + ";form;response 400;post failed 400;", wrong.log.toString());
        assertEquals("Invalid email or password", new JSONObject(wrong.body).getString("message"));

        Recorder login = send("POST", LOGIN, "demo1234");
        assertEquals("pre " + LOGIN + ";form;response 200;post " + LOGIN + " 200;", login.log.toString());
        assertEquals("Demo", new JSONObject(login.body).getJSONObject("user").getString("first_name"));

        // With no session stored yet the orders request is refused; there is no "form" entry
        // because only POST calls preparePostData.
        assertEquals("pre " + ORDERS + ";response 403;post failed 403;", send("GET", ORDERS, null).log.toString());
        // Stores the raw Set-Cookie value from the login. commit writes synchronously, so the GET
        // below already sees it and gets 200 where the one above got 403.
        context.getSharedPreferences("Users", 0).edit().putString("sessionid", login.session).commit();
        Recorder orders = send("GET", ORDERS, null);
        assertEquals("pre " + ORDERS + ";response 200;post " + ORDERS + " 200;", orders.log.toString());
        assertEquals("ORD10003", new JSONArray(orders.body).getJSONObject(2).getString("orderid"));
        // The token at index 0 is unchanged after the login and the orders request.
        assertEquals(cookies.get(0).getValue(), new PersistentCookieStore(context).getCookies().get(0).getValue());
    }

    @Test
    public void withoutConnectionNothingIsSentAndARefusedOneFails() throws Exception {
        // Kept so that connectivity can be restored after the offline part.
        NetworkInfo connected = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder("demo1234");
        new HeadRequest(recorder, CSRF, context);
        new PostRequest(recorder, LOGIN, context);
        new GetRequest(recorder, ORDERS, context);
        // Gives any background work time to run, then delivers whatever it posted to the main
        // looper. An empty log means not even preexecute ran.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", recorder.log.toString());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
        // Nothing is expected to listen on port 1, so there is no response entry, only preexecute
        // and then a failed postexecute with the status shown.
        assertEquals("pre http://127.0.0.1:1/;post failed 80;", send("GET", "http://127.0.0.1:1/", null).log.toString());
        // a malformed url fails too
        assertEquals("pre http://shop.example/a|b;post failed 0;", send("HEAD", "http://shop.example/a|b", null).log.toString());
        // The same URL also fails for GET, again with status 0 after preexecute.
        assertEquals("pre http://shop.example/a|b;post failed 0;", send("GET", "http://shop.example/a|b", null).log.toString());
    }

    @Test
    public void draggingTheRangeSeekBarReportsValuesInsideItsRange() {
        RangeSeekBar<Float> bar = new RangeSeekBar<Float>(100f, 2000f, context);
        // An array, so that the anonymous listener can write into it.
        final Float[] range = new Float[2];
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> seekBar, Float minValue, Float maxValue) {
                range[0] = minValue;
                range[1] = maxValue;
            }
        });
        // Measuring and laying out gives the bar a real 400 px width, so touch x positions map to
        // values.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 60);
        // Pressing at x=12 and dragging to -100, left of the track, keeps both values at the
        // bounds, 100 and 2000.
        ShopServer.drag(bar, 12, -100);
        assertEquals(Arrays.asList(100f, 2000f), Arrays.asList(range));
        ShopServer.drag(bar, 388, 200);
        // The track runs from x=12 to x=388, a span of 376. Dropping the upper thumb at 200 gives
        // 100 + 1900 * 188 / 376 = 1050.
        assertEquals(100f + 1900f * (200 - 12) / 376, range[1], 0.01f);
        ShopServer.drag(bar, 12, 1000);
        // Dragging the lower thumb past the upper one stops it at the upper value, so both now
        // read 1050.
        assertEquals(range[1], range[0]);
    }

    /**
     * "HEAD" and "POST" pick their classes and any other method falls to GET. password is used
     * only by POST.
     */
    private Recorder send(String method, String url, String password) throws Exception {
        final Recorder recorder = new Recorder(password);
        if (method.equals("HEAD")) {
            new HeadRequest(recorder, url, context);
        } else if (method.equals("POST")) {
            new PostRequest(recorder, url, context);
        } else {
            new GetRequest(recorder, url, context);
        }
        // "pre " never contains "post ", so this waits for postexecute. idleUntil gives up with an
        // AssertionError after 300 polls of 50 ms.
        ShopServer.idleUntil(new ShopServer.Condition() {
            public boolean met() {
                return recorder.log.indexOf("post ") >= 0;
            }
        });
        return recorder;
    }

    /**
     * Records callbacks in order. StringBuffer's methods are synchronized, so a single append is
     * never interleaved with another.
     */
    private static class Recorder implements Callbacks {
        final StringBuffer log = new StringBuffer();
        final String password;
        String body, session;

        Recorder(String password) {
            this.password = password;
        }

        public void preexecute(String url) {
            log.append("pre ").append(url).append(";");
        }

        public void processResponse(HttpResponse response, String url) {
            try {
                // The body is read in full before anything is logged; a read failure is rethrown
                // unchecked.
                body = Utils.convertInputStreamToString(response.getEntity().getContent());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Kept from the first Set-Cookie header only. Without that header, session keeps its
            // earlier value, null at first.
            if (response.containsHeader("Set-Cookie")) {
                session = response.getFirstHeader("Set-Cookie").getValue();
            }
            log.append("response ").append(response.getStatusLine().getStatusCode()).append(";");
        }

        public void postexecute(String url, int status) {
            log.append("post ").append(url).append(" ").append(status).append(";");
        }

        /**
         * Sends a fixed username with this Recorder's password as a URL-encoded form and returns
         * the same HttpPost it was given.
         */
        public HttpPost preparePostData(String url, HttpPost httpPost) {
            log.append("form;");
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", "demo@shop.example"),
                        new BasicNameValuePair("password", password))));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return httpPost;
        }
    }
}
