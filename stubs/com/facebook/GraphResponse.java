/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * response that comes with a graph request's result.
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
