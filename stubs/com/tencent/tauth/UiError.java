// Stand-in for the Tencent QQ SDK's UiError.
package com.tencent.tauth;

public class UiError {
    public String errorMessage = "QQ SDK unavailable";
    public String errorDetail = errorMessage;
}
