/*
 * Declares an empty package-private interface with no methods, so it serves only as a type tag.
 */
package com.pelmeren.marketplace.api;

@SuppressWarnings("unused")
interface IHasSessionId{}
