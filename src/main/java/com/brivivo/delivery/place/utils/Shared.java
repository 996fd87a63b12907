/*
 * Holds the standard Base64 alphabet and its '=' padding character for package-internal use.
 */
package com.brivivo.delivery.place.utils;

class Shared {
    static String chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static char pad = '=';
}
