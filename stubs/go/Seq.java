/*
 * Stand-in for gomobile's runtime bridge (go.Seq). The real one loads the native Go library and
 * keeps reference counts for Java objects handed to Go; here no library is loaded, since the
 * native side of Nbcore and Nbtest is served by Robolectric shadows. Only the members that
 * Nbcore and Nbtest call are present.
 */
package go;

public final class Seq {
    private Seq() {}

    /** A Java object that Go code holds through a reference number. */
    public interface Proxy {
        int incRefnum();
    }

    /** Loads nothing: the bridge has no library to start. */
    public static void touch() {}

    /** Called when Go hands back an object it tracks; nothing is counted without Go. */
    public static void trackGoRef(int refnum, Proxy obj) {}

    /** Called when Java passes a Go-held object back; nothing is counted without Go. */
    public static void incGoRef(int refnum, Proxy obj) {}
}
