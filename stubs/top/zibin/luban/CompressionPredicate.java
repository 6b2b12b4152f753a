// Stand-in for Luban (top.zibin.luban, not served by any registry here): the members the app calls.
package top.zibin.luban;

/** Decides, by path, whether an image is compressed (true) or passed through unchanged (false). */
public interface CompressionPredicate {
    boolean apply(String path);
}
