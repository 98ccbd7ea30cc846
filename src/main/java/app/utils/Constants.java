/*
 * Gathers shared constants in one class: a text encoding name, a streaming protocol name, MIME
 * types, media format tags, playlist file extensions, notification ids and a store page address.
 */
package app.utils;

public final class Constants {
    /**
     * The private constructor stops the class from being instantiated, so it is used only through
     * its static fields.
     */
    private Constants() {}

    public final static String UTF8 = "UTF-8";
    public final static String PROTOCOL_MMS = "mms";

    public final static String MIME_TEXT_PLAIN = "text/plain";
    public final static String MEDIA_FORMAT_HLS = "HLS";
    public final static String MEDIA_FORMAT_PLS_MIME_TYPE = "audio/x-scpls";

    /**
     * The three notification ids hold distinct values 1, 2 and 3.
     */
    public final static int NOTIFICATION_ID_PLAYER = 1;
    public final static int NOTIFICATION_ID_CHANNEL_UPDATER = 2;
    public final static int NOTIFICATION_ID_PODCAST_UPDATER = 3;

    public final static String FILE_EXT_M3U8 = "m3u8";
    public final static String FILE_EXT_PLS = "pls";

    public final static String URL_GOOGLE_PLAY_STORE_APP = "https://play.google.com/store/apps/details?id=radio.fm.Nigeria";
}
