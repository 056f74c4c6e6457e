/*
 * Abstract base for HTTP request handlers that adds no members to HttpRequestHandler.
 */
package app.webserver;

import org.apache.http.protocol.HttpRequestHandler;

public abstract class BaseRequestHandler implements HttpRequestHandler {
}
