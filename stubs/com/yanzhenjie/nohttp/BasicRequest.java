// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a request to a URL that can be
// cancelled.
package com.yanzhenjie.nohttp;

public abstract class BasicRequest {

    private final String url;
    private final RequestMethod method;
    private volatile boolean canceled;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    /** Stops the request; a running download ends with onCancel. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
