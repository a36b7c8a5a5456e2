// Stand-in for TapTap SDK v4, com.taptap.sdk.kit.internal.exception.TapTapException (not served by
// any registry): a failed TapTap call.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
}
