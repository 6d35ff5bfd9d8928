/*
 * Called by TokenRegistrar with the server's reply body, only when the request succeeds.
 */
package jewish.bible.english.messaging;

/**
 * Receives the app server's answer to a token registration.
 */
public interface RegistrationCallback {

    void onResult(String result);

}
