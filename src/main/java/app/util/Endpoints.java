/*
 * Holds one shared path string in a public, non-final static field.
 */
package app.util;

public class Endpoints {

    public static String nativePath = "/6499/example/native";
}
