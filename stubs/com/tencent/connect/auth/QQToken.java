// Stand-in for the QQ SDK (Tencent Connect): the token of a QQ sign-in.
package com.tencent.connect.auth;

/**
 * Holds nothing here, unlike the QQ SDK's token, which carries the app id, open id and access
 * token.
 */
public class QQToken {
}
