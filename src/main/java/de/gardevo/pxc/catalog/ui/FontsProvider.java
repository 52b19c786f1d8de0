package de.gardevo.pxc.catalog.ui;

/**
 * Provides the path of the default font used in UI views
 */
public class FontsProvider {
    private static FontsProvider sInstance;
    private final PxFont mDefaultFont;

    private FontsProvider(PxFont defaultFont) {
        this.mDefaultFont = defaultFont;
    }

    /**
     * Returns an instance of {@link FontsProvider}
     */
    public static FontsProvider getsInstance() {
        // init creates the instance only once, so the first font passed wins. Calling this after
        // init with another font keeps that font, not VERDANA. Creation is not synchronized.
        init(PxFont.VERDANA);
        return sInstance;
    }

    /**
     * Creates the instance once with the given default font.
     *
     * @param defaultFont {@link FontsProvider.PxFont}
     */
    public static void init(PxFont defaultFont) {
        if (sInstance == null) {
            sInstance = new FontsProvider(defaultFont);
        }
    }

    public String getFontPath() {
        return mDefaultFont.getPath();
    }


    /**
     * Each constant holds an absolute path to a file in the system font directory.
     */
    public enum PxFont {
        VERDANA("/system/fonts/Verdana.ttf"),
        VERDANA_BOLD("/system/fonts/VerdanaBold.ttf");
        private String path;

        PxFont(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

    }
}
