/* Stand-in for the JHTools platform SDK (sign-in and billing service): a product query result (the type only). */
package com.jhtools.sdk;

public class JHToolsProductQueryResult {
}
