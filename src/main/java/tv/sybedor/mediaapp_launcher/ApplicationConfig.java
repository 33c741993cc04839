package tv.sybedor.mediaapp_launcher;

/**
 * The build flavour. Only a test or the start command's flavour switch changes app.
 */
public class ApplicationConfig {
    public static final int APPLICATION_DEFAULT = 0;
    public static final int APPLICATION_SMOTRESHKA = 1;

    public static int app = APPLICATION_DEFAULT;
}
