package com.ixvevio.pay.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Abstract superclass for HTTP connection tasks.
 */
abstract class HttpTask extends AsyncTask<Void, Void, HttpTask.Result> {

    /**
     * The HTTP method to use for the request.
     */
    public static enum HttpMethod {
        GET, POST
    }

    /**
     * The standard HTTP Content-Type header name.
     */
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * The default number of milliseconds to wait for the request to complete.
     */
    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * The default character set to use when sending request data.
     */
    private static final String ENCODING = "UTF-8";



    /*
     * The URL that is sent with the request.
     */
    private String url;

    /*
     * The HTTP method to be used for the request. If null, will be set to GET or POST
     * depending on if a body is sent.
     */
    private HttpMethod method;

    /**
     * Create a new task.
     *
     * @param url the URL that is sent with the request
     */
    public HttpTask(String url) {
        // A null method is resolved in request(): GET when getBody() returns null, otherwise POST.
        this(url, null);
    }

    /**
     * Create a new task.
     *
     * @param url the URL that is sent with the request
     * @param method the HTTP method to be used for the request - can be null
     */
    public HttpTask(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    @Override
    protected Result doInBackground(Void... params) {
        return request(params);
    }

    /**
     * Gets the URL of the request.
     *
     * @return the URL of the request
     */
    public final String getUrl() {
        return url;
    }

    /***
     * Gets the timeout for the request, in milliseconds. It is used both as the connect
     * timeout and as the read timeout.
     *
     * This method returns 5 seconds by default.
     *
     * @return the request's timeout in ms
     */
    protected int getTimeout() {
        // Applied separately as the connect and the read timeout. The read timeout limits each
        // wait for data, not the whole transfer.
        return DEFAULT_TIMEOUT;
    }

    /**
     * Gets the HTTP request headers.
     *
     * This method returns an empty map by default.
     *
     * @return the HTTP headers to use for the request
     */
    protected Map getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Gets the character encoding of the POST body and response data.
     *
     * This method returns UTF-8 by default.
     *
     * @return the encoding of the POST body and response data
     */
    protected String getEncoding() {
        return ENCODING;
    }

    /**
     * Gets the MIME type of the request body.
     *
     * This method returns "application/x-www-form-urlencoded" with a character encoding of
     * <code>getEncoding()</code> by default.
     *
     * @return the MIME type of the request data
     */
    protected String getContentType() {
        // With the default encoding this gives "application/x-www-form-urlencoded; charset=UTF-8".
        // It is sent only on a POST that has a body.
        return "application/x-www-form-urlencoded; "
                + "charset=" + getEncoding();
    }

    /***
     * Gets the body of the request to be sent to the server, or null if there
     * is no request body (i.e., a GET request).
     *
     * This method returns URL encoded key/value pairs of request parameters by default,
     * encoded in the <code>getEncoding()</code> character encoding, and will be
     * null if <code>getParams()</code> returns null or an empty map.
     *
     * @return the body of the request to be sent to the server, or null
     */
    protected byte[] getBody() {
        Map map = getParams();
        // An empty map gives null, which makes a request with no explicit method a GET.
        if (map != null && map.size() > 0) {
            return encodeParams(map, getEncoding());
        }

        return null;
    }

    /***
     * Gets a parameters map of key/value pairs to include in the POST body.
     * This is a simpler method of supplying the request data than overriding <code>getBody()</code>
     *
     * This method returns null by default.
     *
     * @return a map of key value pairs to include in the POST body
     */
    protected Map getParams() {
        return null;
    }

    /**
     * Gets the SSL Socket Factory to assign to the request, or null to use the default.
     *
     * Only called if the URL being requested uses SSL.
     *
     * This method returns null by default.
     *
     * @return the SSL Socket Factory to assign to the request
     */
    protected SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    /**
     * Gets the Hostname Verifier to assign to the request, or null to use the default.
     *
     * Only called if the URL being requested uses SSL.
     *
     * This method returns null by default.
     *
     * @return the Hostname Verifier to assign to the request
     */
    protected HostnameVerifier getHostnameVerifier() {
        return null;
    }

    /**
     * Sends the request to the server, parses the response, and returns the result.
     *
     * @param params Ignored. Callback parameters are unused.
     * @return a result wrapping either the available result or an exception
     * @see #onPostExecute(Object)
     */
    protected final Result request(Void... params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        Result result = null;
        // Stays -1 until the status line is read. The IOException handler relies on this to tell
        // connection failures from HTTP errors.
        int responseCode = -1;
        try {
            URL url = new URL(getUrl());
            connection = (HttpURLConnection) url.openConnection();
            int timeout = getTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // use caller-provided custom SslSocketFactory, if any, for security
            if (connection instanceof HttpsURLConnection
                    && "https".equals(url.getProtocol())) {
                // The SSL hooks are consulted only for https connections.
                SSLSocketFactory factory = getSslSocketFactory();
                if (factory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                }

                HostnameVerifier verifier = getHostnameVerifier();
                if (verifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
                }
            }
            // Add any headers we need
            Map headers = getHeaders();
            if (headers != null && !headers.isEmpty()) {
                // Header names and values must be Strings; another type fails the cast and ends as
                // ERROR_NETWORK. addRequestProperty adds to, rather than replaces, an existing
                // header.
                Iterator headerNames = headers.keySet().iterator();
                while (headerNames.hasNext()) {
                    String name = (String) headerNames.next();
                    connection.addRequestProperty(name, (String) headers.get(name));
                }
            }
            // Add body data for POST
            byte[] requestBody = getBody();

            // if the method is null then choose GET or POST by checking for request data
            if (method == null) {
                // Chosen once and stored in the field. AsyncTask runs each instance only once.
                method = (requestBody == null) ? HttpMethod.GET : HttpMethod.POST;
            }

            switch (method) {
                case GET:
                    // A body from getBody() is not sent with GET.
                    connection.setRequestMethod("GET");
                    break;

                case POST:
                    connection.setRequestMethod("POST");
                    // A POST without a body sends no Content-Type and writes no output.
                    if (requestBody != null) {
                        connection.setDoOutput(true);
                        connection.addRequestProperty(CONTENT_TYPE_HEADER, getContentType());
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        out.write(requestBody);
                        out.close();
                    }
                    break;
            }

            // Read before the stream so the catch blocks below know whether the server answered.
            responseCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for error statuses. The error stream,
            // which may be null, is passed on, and readResponse rejects the status before reading
            // it.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                // Fall back to error stream
                in = connection.getErrorStream();
            }
            // Find and read the content
            result = readResponse(responseCode, connection.getResponseMessage(), connection.getContentType(),
                    connection.getContentEncoding(), connection.getContentLength(), in);
        } catch (MalformedURLException e) {
            // MalformedURLException and both timeout exceptions are IOExceptions, so these catches
            // must stay ahead of the IOException catch.
            result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_OTHER,
                    "Bad URL " + getUrl(), e));
        } catch (SocketTimeoutException e) {
            // Download socket timed out
            result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_TIMEOUT,
                    "socket timeout", e));
        } catch (ConnectTimeoutException e) {
            // Connection timed out
            result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_TIMEOUT,
                    "connect timeout", e));
        } catch (IOException e) {
            // No status means ERROR_CONNECTION. A status but no stream means ERROR_NETWORK. 401
            // and 403 mean ERROR_AUTH_FAILURE. Any other status, such as a 404 rejected by
            // readResponse, means ERROR_SERVER.
            if (responseCode < 0) {
                // No response status was received from the server
                result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_CONNECTION, e));
            } else if (in == null) {
                result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_NETWORK, e));
            } else if (responseCode == 401 || responseCode == 403) {
                result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_AUTH_FAILURE, e));
            } else {
                result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_SERVER, e));
            }
        } catch (HttpException e) {
            // HttpException cannot be an IOException, or this catch would be unreachable. Its own
            // code is kept.
            result = Result.ofError(e);
        } catch (Throwable e) {
            // Everything else reports ERROR_NETWORK. That includes JSON errors,
            // ClassCastExceptions and the RuntimeException from encodeParams.
            result = Result.ofError(new HttpException(ApiTask.Callback.ERROR_NETWORK,
                    e));
        } finally {
            // Both the stream and the connection are released on success and failure alike. A
            // close failure is ignored so it cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // May be null when parseResponse returns null. ApiTask reports that as ERROR_OTHER.
        return result;
    }

    /**
     * Reads a response from the connection, determines an appropriate character encoding,
     * and calls {@link #parseBytes(String, byte[], String)} to parse the response data.
     *
     * @param statusCode the response status code from the server
     * @param responseMessage the response message from the server
     * @param contentType the type of content being received
     * @param contentEncoding a specific encoding of the content, if given
     * @param contentLength the length of the response, if known
     * @param in the InputStream from which to read the response
     * @return the successful result of this request
     * @throws Exception if the server gives an error response or an error occurs reading the response
     */
    protected Result readResponse(int statusCode, String responseMessage,
                                  String contentType, String contentEncoding, int contentLength, InputStream in) throws Exception {
        // Handle cases of errors such as 404 File Not Found
        if (statusCode < 200 || statusCode >= 300) {
            // For example, status 404 with message "Not Found" throws "404: Not Found". request()
            // maps that to ERROR_SERVER when a stream was present.
            throw new IOException(statusCode + ": " + responseMessage);
        }

        // Read the InputStream into a byte array
        ByteArrayOutputStream byteData = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read() returns -1 at end of stream. The whole body is buffered in memory whatever
        // contentLength says.
        while ((n = in.read(buffer)) >= 0) {
            byteData.write(buffer, 0, n);
        }
        byte[] data = byteData.toByteArray();

        // Return the parsed response
        return parseBytes(contentType, data, contentEncoding);
    }

    /**
     * Parses the response body, if any, as a string, and calls <code>parseResponse()</code>
     * to convert the string to the appropriate result type.
     *
     * @param contentType the type of content being received
     * @param data the arrays of bytes representing the response body
     * @param contentEncoding a specific encoding of the content, if given
     * @return the successful result of this request
     * @throws Exception if the server gives an error response or an error occurs reading the response
     */
    protected Result parseBytes(String contentType, byte[] data, String contentEncoding)
            throws Exception {
        // contentEncoding names a compression such as gzip, not a character set
        String body = new String(data, getEncoding());

        // Decoded with getEncoding(), whatever charset contentType declares.
        return parseResponse(contentType, body);
    }

    /**
     * Parse the response body from the server to a <code>Result</code> instance,
     * or null to indicate no Result.
     *
     * This method returns null by default.
     *
     * @param protocolBody the body of the response from the server
     * @return the result and data, or null to indicate no result.
     */
    protected Result parseResponse(String contentType, String protocolBody) {
        // ApiTask overrides this. A null here makes request() return null.
        return null;
    }



    /**
     * Encodes the parameters into a URL-encoded string of key value pairs, each followed by
     * an ampersand character.
     *
     * @param params the paramaters to encode
     * @param encoding the character encoding to use (default UTF-8)
     * @return the final URL-encoded byte array
     */
    private static byte[] encodeParams(Map params, String encoding) {
        // For example, {"a": "1 2"} in UTF-8 gives "a=1+2&", trailing ampersand included. Pairs
        // follow the map's iteration order, and keys and values must be non-null Strings.
        StringBuilder encodedParams = new StringBuilder();
        try {
            Iterator i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                encodedParams.append(URLEncoder.encode((String) entry.getKey(), encoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode((String) entry.getValue(), encoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException uee) {
            // Unchecked, so it escapes getBody() and request() reports it as ERROR_NETWORK.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    /**
     * A tuple of possible values when a <code>request()</code> completes.
     *
     * Each result contains an optional data value and an optional
     * exception. Either or both of these can be null.
     */
    public static class Result {

        /**
         * The data parsed by <code>parseResponse()</code>, or null on error.
         */
        public final Object data;

        /**
         * The exception, if the request failed. Null on success.
         */
        public final HttpException error;

        /**
         * Neither field is checked here; either or both may be null.
         */
        private Result(Object data, HttpException error) {
            this.data = data;
            this.error = error;
        }

        /**
         * Creates a new result from the successful result data.
         *
         * @param data the result data
         * @return the result instance
         */
        public static Result ofSuccess(Object data) {
            return new Result(data, null);
        }

        /**
         * Creates a new result from and exception that occurred while processing a request.
         *
         * @param error the exception
         * @return the result instance
         */
        public static Result ofError(HttpException error) {
            return new Result(null, error);
        }
    }
}
