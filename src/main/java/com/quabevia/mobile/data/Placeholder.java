/*
 * Empty class with no fields or methods.
 */
package com.quabevia.mobile.data;

public class Placeholder {
}
