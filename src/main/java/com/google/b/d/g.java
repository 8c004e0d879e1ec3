/*
 * An empty package-private interface: it declares no methods, so implementing it requires nothing.
 */
package com.google.b.d;

interface g {
}
