/*
 * Uploads a generated PNG through the app's own upload path and blocks, running the main looper,
 * until the upload server hands back the url that serves it. The listener only records the outcome
 * in one-element arrays, and the wait reads them.
 */
package com.bravero.ymctoc;

import com.bravero.ymctoc.liequnet.api.UploadApis;

import org.robolectric.RuntimeEnvironment;

/** Pictures on the backend stand-in's upload server. */
public final class Pictures {
    private Pictures() {
    }

    /**
     * Uploads a PNG as the app uploads pictures (UploadApis: the server's upload token, then the
     * upload), by the user logged in, and gives the url that serves it.
     */
    public static String served(String name) {
        // One-element arrays let the anonymous listener set values that the enclosing method reads
        // after the wait.
        final String[] url = new String[1];
        final boolean[] failed = new boolean[1];
        UploadApis.uploadPic(RuntimeEnvironment.getApplication(), Products.photo(name), new UploadApis.OnGetUploadResponseListener() {
            @Override
            public void onUploadSuccessResponse(String key, String served) {
                url[0] = served;
            }

            @Override
            public void onUploadFail() {
                failed[0] = true;
            }

            @Override
            public void onUploadFinish() {
            }
        });
        TestSupport.waitFor("the upload", () -> {
            // An AssertionError is an Error, so waitFor's catch of Exception lets it through
            // unchanged and the test fails at once instead of at the timeout.
            if (failed[0]) {
                throw new AssertionError("the upload failed");
            }
            return url[0] != null;
        });
        return url[0];
    }
}
