// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the response headers of a request, by
// name.
package com.yanzhenjie.nohttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers extends HashMap<String, List<String>> {

    /** Copies the named headers; the status line, which has no name, is left out. */
    public Headers(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() != null) {
                put(field.getKey(), field.getValue());
            }
        }
    }
}
