/*
 * Holder for the app's custom permission names; it declares none.
 */
package jp.co.dalrenex.LWorld;

public final class Manifest {
    public static final class permission {
    }
}
