/*
 * Declares an empty public class with no fields or methods.
 */
package com.norrorix.ly.store.adapter.diy;

public class ActionAdapter {
}
