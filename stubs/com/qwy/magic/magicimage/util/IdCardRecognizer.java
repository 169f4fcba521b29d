// Stand-in for the ID-card recogniser (com.qwy.magic.magicimage), a remote service that cannot
// be had here: it answers every picture with "not recognised" (a non-zero code), so the user
// types the card's fields in.
package com.qwy.magic.magicimage.util;

public class IdCardRecognizer {
    public static void recognize(String encodedImage, Callback callback) {
        callback.onResult("{\"code\":1,\"msg\":\"not recognised\"}");
    }

    public interface Callback {
        void onResult(String responseBody);
    }
}
