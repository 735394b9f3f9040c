// Stand-in for the QQ SDK (Tencent Connect): an error reported to IUiListener (the stand-in reports none).
package com.tencent.tauth;

/**
 * Empty here. The QQ SDK's UiError carries an error code, a message and a detail.
 */
public class UiError {
}
