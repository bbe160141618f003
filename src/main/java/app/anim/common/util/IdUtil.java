package app.anim.common.util;

import java.util.UUID;

/**
 * Unique ids for objects placed on a draw pad.
 */
public class IdUtil {

    public static String generateId() {
        // 32 lowercase hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
