package com.ixvevio.pay.network;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for asynchronous requests to the API.
 */
abstract class ApiTask extends HttpTask {


    // Tasks in progress, keyed by their callback
    private static volatile Map pendingTasks = new HashMap();

    /**
     * One entry per callback. Registering a second task with the same callback replaces the first
     * entry, and HashMap also accepts a null callback as a key.
     */
    private static synchronized void register(Object callback, ApiTask task) {
        pendingTasks.put(callback, task);
    }

    /**
     * Returns null if no task was registered for the callback, or once its task has delivered or
     * been cancelled.
     */
    public static synchronized ApiTask findTask(Object callback) {
        return (ApiTask) pendingTasks.get(callback);
    }

    /**
     * Removes whatever task is registered under the callback, including one that replaced this
     * task's entry.
     */
    private static synchronized void unregister(Object callback) {
        pendingTasks.remove(callback);
    }


    /**
     * The pay callback to dispatch results to when the request is complete.
     */
    private Callback callback;

    /**
     * Creates a new task.
     *
     * @param url the URL of the request
     * @param callback the response callback
     * @see HttpTask#HttpTask(String)
     */
    public ApiTask(String url,Callback callback) {
        super(url);
        this.callback = callback;
    }

    /**
     * Creates a new task.
     *
     * @param url the URL of the request
     * @param method the HTTP method of the request
     * @param callback the response callback
     * @see HttpTask#HttpTask(String, HttpMethod)
     */
    public ApiTask(String url, HttpMethod method,Callback callback) {
        super(url, method);
        this.callback = callback;
    }

    /**
     * Registers this task under its callback.
     *
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute() {
        // AsyncTask runs onPreExecute inside execute() on the calling thread, so the task is
        // registered before execute() returns. The method is final, so subclasses cannot skip
        // registration.
        register(callback, this);
    }

    /**
     * Parses the response wrapper from the API and either deserializes the result or throws an
     * exception if the request was an error.
     *
     * @param contentType the type of content being received
     * @param body the body of the response
     * @return the result of the request
     * @see HttpTask#parseResponse(String, String)
     */
    @Override
    protected final Result parseResponse(String contentType, String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing or non-boolean "success" counts as false, so the response is treated as a
            // failure that carries "msg".
            if (!json.optBoolean("success")) {
                throw new Exception(json.getString("msg"));
            }

            // "data" must be present. getString throws otherwise, and that ends up as the task's
            // error result.
            return Result.ofSuccess(parseData(json.getString("data")));
        } catch (Throwable e) {
            // The throwable leaves unwrapped. HttpTask.request classifies it, and a plain
            // Exception such as the "msg" failure above reaches its last catch as ERROR_NETWORK.
            throw rethrow(e);
        }
    }

    /**
     * Parses the deserialized data embedded in the response wrapper.
     *
     * @param data the data section of the response
     * @return the parsed data result
     */
    protected abstract Object parseData(String data);

    /**
     * Dispatches the result data to the callback specified in the constructor.
     *
     * @param result the result of the request
     * @see AsyncTask#onPostExecute(Object)
     */
    protected final void deliverResult(Result result) {
        if (callback != null) {
            // A success with null data is reported through onError, as is a null result. With no
            // error attached, the code is ERROR_OTHER and the message and cause are null.
            if (result == null || result.data == null) {
                int code = Callback.ERROR_OTHER;
                String message = null;
                Throwable cause = null;
                if (result != null && result.error != null) {
                    code = result.error.getCode();
                    message = result.error.getMessage();
                    cause = result.error.getCause();
                }
                callback.onError(code, message, cause);
            } else {
                callback.onSuccess(result.data);
            }
        }

        // Runs even when callback is null, which removes the null-keyed entry.
        unregister(callback);
    }

    /**
     * Unregisters the callback specified in the constructor after the task was cancelled.
     *
     * @param result the result of the request
     * @see AsyncTask#onCancelled(Object)
     */
    protected final void deliverCancel(Result result) {
        // A cancelled task delivers nothing to the callback. Only the registry entry is removed.
        unregister(callback);
    }

    /**
     * Handles the cancellation of the task.
     *
     * @param result the result of the request
     * @see AsyncTask#onCancelled(Object)
     */
    @Override
    protected void onCancelled(Result result) {
        deliverCancel(result);
    }

    /**
     * Dispatches the task result to the callback.
     *
     * @param result the result of the request
     * @see AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(Result result) {
        deliverResult(result);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves as is. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * The pay callback to dispatch results to when the request is complete.
     */
    public interface Callback {
        /**
         * A pay error code indicating an unknown error occurred.
         */
        public static final int ERROR_OTHER = 0;

        /**
         * A pay error code indicating there was a connection problem.
         */
        public static final int ERROR_CONNECTION = 1;

        /**
         * A pay error code indicating that the request timed out.
         */
        public static final int ERROR_TIMEOUT = 2;

        /**
         * A pay error code indicating that a network error occurred when making the request.
         */
        public static final int ERROR_NETWORK = 3;

        /**
         * A pay error code indicating an error occurred with the server during the operation.
         */
        public static final int ERROR_SERVER = 4;

        /**
         * A pay error code indicating that authentication or authorization failed.
         */
        public static final int ERROR_AUTH_FAILURE = 5;

        /**
         * A pay error code indicating a problem occurred parsing the response.
         */
        public static final int ERROR_PARSE = 6;

        /**
         * Receives the parsed response from the server.
         *
         * @param result a subclass type of the response which depends on the request
         */
        public void onSuccess(Object result);

        /**
         * Receives a high level description of the type of error that occurred.
         *
         * Check <code>code</code> against the instance error constants ({@link #ERROR_AUTH_FAILURE}
         * etc.) to determine the exact kind of error and what logic to execute in response.
         *
         * @param code a code indicating which error occurred
         * @param message an optional error message, or null
         * @param cause the exception object, or null
         */
        public void onError(int code, String message, Throwable cause);
    }
}
