// Stand-in for Facebook's activity-result dispatcher: hands a result to the callback registered
// for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The stub's implementation: LoginManager registers its result handler here. */
    class Impl implements CallbackManager {
        private final Map<Integer, Runnable> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Runnable callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Runnable callback = callbacks.get(requestCode);
            if (callback != null) {
                callback.run();
            }
            return callback != null;
        }
    }
}
