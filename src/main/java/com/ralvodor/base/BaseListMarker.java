/*
 * Declares no methods; implementing it only adds this type.
 */
package com.ralvodor.base;

public interface BaseListMarker {
}
