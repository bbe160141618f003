// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the HTTP method of a request.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET here; NoHttp also has POST.
     */
    GET
}
