/*
 * Receives a request's outcome: success with the parsed result or fail with the error, at most one
 * of them per exec.
 */
package vk.sova.api;

/** What a request delivers on the main thread. */
public interface Callback<T> {
    void success(T result);

    void fail(VKAPIRequest.VKErrorResponse error);
}
