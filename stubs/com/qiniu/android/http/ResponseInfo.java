// Stand-in for the Qiniu SDK's upload response info (see UploadManager).
package com.qiniu.android.http;

public final class ResponseInfo {
}
