package com.brarolia.wshypf.share;

import java.util.HashMap;

/**
 * The answer of a third-party sign-in (see {@link ShareLoginHelper}).
 */
public interface ShareLoginListener {
    /**
     * ShareLoginHelper ignores the boolean results.
     */
    boolean onError();

    boolean onCancel();

    boolean onComplete(String platformName, HashMap<String, Object> res);
}
