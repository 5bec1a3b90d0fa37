// Stand-in for Luban's CompressionPredicate (not served here): decides per path whether a file is compressed
// (false = passed on unchanged).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
