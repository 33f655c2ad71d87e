package com.quateno.admin.util;

public class Constants {

    /** Drawer id of the Home row; the other fixed rows use "-1", "-2" and "-4". */
    public static final String home = "-3";

    /** The store link put in the share text. */
    public static final String hosted_url = "http://store.example/";
}
