/*
 * Declares an empty class with no fields or methods.
 */
package org.ta.easy.instances;

public class ModelPoint {
}
