/*
 * Empty class with no fields or methods.
 */
package com.jaldafen.app.quote;

public class QuotePlaceholder {
}
