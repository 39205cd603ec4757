// Replacement for OpenCV Manager's install callback (an Android service that can't be had):
// nothing installs a package here, so it has no members.
package org.opencv.android;

/**
 * OpenCV's interface declares install and cancel.
 */
public interface InstallCallbackInterface {
}
