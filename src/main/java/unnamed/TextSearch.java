package unnamed;

/** Substring search used by the app filter. */
public final class TextSearch {
    public static boolean contains(String text, String query) {
        return text.contains(query);
    }
}
