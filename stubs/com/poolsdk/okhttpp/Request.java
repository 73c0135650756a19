/* Stand-in for the okhttp fork's Request (com.poolsdk.okhttpp): the type only, the Pool code just creates one. */
package com.poolsdk.okhttpp;

public class Request {
}
