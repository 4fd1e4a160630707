/*
 * Static, stateless helpers that mostly wrap string concatenation and StringBuilder chains. A few
 * other utilities sit alongside: putting a fresh list into a map under a key, reading a char at an
 * index summed from three ints on the JSON library's lexers, and an affine float transform. One
 * more emits a method-call instruction through the library's bytecode writer.
 */
package util.text;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.asm.MethodWriter;
import com.alibaba.fastjson.parser.JSONLexerBase;
import com.alibaba.fastjson.parser.JSONScanner;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class TextHelpers {
  /**
   * The int is rendered in decimal, e.g. ("item", 3, "x") gives "item3x".
   */
  public static String concatWithIndex(String prefix, int index, String suffix) {
        return prefix + index + suffix;
    }

    /**
     * Any list already stored under key is replaced by the new empty one. The returned list is the
     * same object now in the map, so items added to it show up there.
     */
    public static ArrayList newListForKey(LinkedHashMap linkedHashMap, Object key) {
        ArrayList arrayList = new ArrayList();

        linkedHashMap.put(key, arrayList);

        return arrayList;
    }

    public static StringBuilder concat3Builder(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Mutates the caller's builder and returns its whole content, not only the two appended parts.
     */
    public static String appendToBuilder(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);

        String result = sb.toString();

        return result;
    }

    /**
     * The char is boxed to a Character before the Kotlin function gets it; charAt throws if index
     * is out of range.
     */
    public static Object applyCharAt(CharSequence charSeq, int index, Function1 action) {
        return action.invoke((char) charSeq.charAt(index));
    }

    public static String concatType(String str, Type type) {
        return str + type;
    }

    /**
     * The simple name is written twice, e.g. String.class with "." and "()" appends
     * "String.String()".
     */
    public static String appendSimpleNames(Class cls, StringBuilder sb, String suffix1, String suffix2) {
        sb.append(cls.getSimpleName());
        sb.append(suffix1);
        sb.append(cls.getSimpleName());
        sb.append(suffix2);

        String str = sb.toString();

        return str;
    }

    public static String concatLong(String str, long value) {
        return str + value;
    }

    /**
     * Appends prefix, first, middle, second and suffix onto one builder, e.g. ("[", 1, "-", 2,
     * "]") yields "[1-2]".
     */
    public static StringBuilder buildMixed(String prefix, int first, String middle, int second, String suffix) {
        StringBuilder append1 = new StringBuilder().append(prefix).append(first);
        StringBuilder append2 = append1.append(middle).append(second);

        return append2.append(suffix);
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static StringBuilder concatWithIntBuilder(String prefix, int val, String suffix) {
        return new StringBuilder().append(prefix).append(val).append(suffix);
    }

    public static StringBuilder newBuilderPair(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    /**
     * A null obj is written as the text "null".
     */
    public static String concatObject(String str, Object obj) {
        return str + obj;
    }

    public static String concatUri(String str, Uri uri) {
        return str + uri;
    }

    public static String concatInt(String str, int i) {
        return str + i;
    }

    public static ArrayList newListForKeyMap(Map m, Object key) {
        ArrayList list = new ArrayList();

        m.put(key, list);

        return list;
    }

    /**
     * Subtracts before multiplying, e.g. (5, 1, 2, 3) gives (5 - 1) * 2 + 3 = 11.
     */
    public static float scaleAndOffset(float val, float sub, float mul, float add) {
        return (val - sub) * mul + add;
    }

    public static String concatClass(String str, Class cls) {
        return str + cls;
    }

    /**
     * The three ints are summed as ints, wrapping on overflow, e.g. 10, 2 and 1 read position 13.
     */
    public static char charAtLexer(int a, int b, int c, JSONLexerBase lexer) {
        int idx = a + b + c;

        return lexer.charAt(idx);
    }

    public static StringBuilder newBuilderOf(String str) {
        return new StringBuilder().append(str);
    }

    public static char charAtScanner(int a, int b, int c, JSONScanner scanner) {
        int idx = a + b + c;

        return scanner.charAt(idx);
    }

    /**
     * Only forwards the instruction to the writer; the returned builder is new, empty and
     * unrelated to the call.
     */
    public static StringBuilder writeMethodInsn(MethodWriter mw, int opcode, String owner, String name, String descriptor) {
        mw.visitMethodInsn(opcode, owner, name, descriptor);

        return new StringBuilder();
    }

    public static String concat2(String s1, String s2) {
        return s1 + s2;
    }

    public static String concat3(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

}
