/*
 * Tinker entry Application that hands the delegate class name, loader class and flags to
 * TinkerApplication; renaming SampleApplicationLike requires updating this string.
 */
package com.brivivo.delivery.place.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL,
                "com.brivivo.delivery.place.app.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
