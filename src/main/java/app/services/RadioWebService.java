/*
 * Builds the server's URLs by appending a file name to the base URL string resource, so that
 * resource must end with a slash. Each getServer call reads the resource again, and each getter
 * parses a fresh Uri.
 */
package app.services;

import android.content.Context;
import android.net.Uri;

import app.R;

/** The app's web server. */
public final class RadioWebService {

    public static final class ServerFactory {

        public static Server getServer(final Context context) {
            return new Server(context.getString(R.string.radio_web_service__base_url));
        }
    }

    public static final class Server {

        private final String baseUrl;

        private Server(final String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public Uri getUrlOfPrivacyPolicies(final Context context) {
            return Uri.parse(baseUrl + "privacy-policies.html");
        }

        public Uri getUrlOfAdSettings() {
            return Uri.parse(baseUrl + "ad-settings.json");
        }
    }
}
