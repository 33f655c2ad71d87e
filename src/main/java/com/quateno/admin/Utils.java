package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens a chooser to share the text as plain text. */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The quantities of the cart's lines added up. */
    public static int cartCount(Cart cart) {
        int count = 0;
        for (CartProduct product : cart.getProducts()) {
            count += product.getQuantity();
        }
        return count;
    }

    /** Reads the whole stream as UTF-8 and closes it. */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        try {
            while ((read = reader.read(buffer)) != -1) {
                result.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return result.toString();
    }

    /**
     * Loads the image into the view, showing the placeholder while it loads and where the path is
     * empty or "null". A path without http is taken as a path on the shop's host.
     */
    public static void setImageWithCheck(Context context, String path, ImageView imageView) {
        if (path == null || path.isEmpty() || path.equalsIgnoreCase("null")) {
            Picasso.with(context).load(R.drawable.placeholder).into(imageView);
            return;
        }
        if (!path.startsWith("http")) {
            path = "http://shop.example" + path;
        }
        Picasso.with(context).load(path).placeholder(R.drawable.placeholder).into(imageView);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
