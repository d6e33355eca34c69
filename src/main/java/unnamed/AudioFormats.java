package unnamed;

// File suffixes tried in turn when a sound is loaded.
public final class AudioFormats
{
    public static final String[] suffixes;

    static {
        suffixes = new String[] { ".mid", ".wav", ".amr" };
    }
}
