/*
 * Declares an empty model class with no fields or methods.
 */
package org.cocos2dx.javascript.sdk.shareTrace;

public class ShareModel {
}
