// Stand-in for the Weibo SDK: an error of a Weibo call (the stand-in reports none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
