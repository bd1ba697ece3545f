package app.music.util;

/**
 * Text helpers of the music network's models.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    /**
     * @return the text, or the fallback when the text is null or empty.
     */
    public static String orDefault(String text, String fallback) {
        return text == null || text.isEmpty() ? fallback : text;
    }
}
