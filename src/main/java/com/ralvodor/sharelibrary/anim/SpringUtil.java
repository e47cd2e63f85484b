package com.ralvodor.sharelibrary.anim;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

/**
 * Springs for the library's view animations.
 */
public class SpringUtil {

    /** A new spring, at rest at 0, running on its own spring system (the main looper). */
    public static Spring create() {
        return SpringSystem.create().createSpring();
    }
}
