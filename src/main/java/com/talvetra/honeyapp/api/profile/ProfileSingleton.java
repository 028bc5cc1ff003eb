/*
 * Lazily creates one shared ProfileSingleton; the check, the creation and the return all happen
 * under the class lock, so concurrent first calls get the same instance.
 */
package com.talvetra.honeyapp.api.profile;

public class ProfileSingleton {
    private static ProfileSingleton instance;

    public static ProfileSingleton getInstance() {
        synchronized (ProfileSingleton.class) {
            if (null == instance) {
                instance = new ProfileSingleton();
            }
            return instance;
        }
    }

    public ProfileSingleton() {

    }

}
