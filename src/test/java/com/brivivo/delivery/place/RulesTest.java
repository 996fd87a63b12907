/*
 * Runs as plain JUnit with no Android setup, calling each utility directly with fixed inputs and
 * comparing exact results.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brivivo.delivery.place.utils.SignUtil;
import com.brivivo.delivery.place.utils.SizeConverter;
import com.brivivo.delivery.place.utils.TimeUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** Rules the requests and screens rest on: the request signature, file sizes, time comparison. */
public class RulesTest {

    @Test
    public void signatureCoversEveryEntryWhateverTheirOrder() {
        // HashMap and LinkedHashMap can iterate in different orders, so equal signatures show the
        // result does not depend on the map's iteration order.
        Map<String, String> a = new HashMap<>();
        a.put("pageNum", "1");
        a.put("token", "t1");
        Map<String, String> b = new LinkedHashMap<>();
        b.put("token", "t1");
        b.put("pageNum", "1");
        assertEquals(SignUtil.getSignature(a, "K"), SignUtil.getSignature(b, "K"));
        // Changing one value, or the key, must change the signature.
        b.put("token", "t2");
        assertNotEquals(SignUtil.getSignature(a, "K"), SignUtil.getSignature(b, "K"));
        assertNotEquals(SignUtil.getSignature(a, "K"), SignUtil.getSignature(a, "L"));
    }

    @Test
    public void fileSizeIsShownInTheLargestUnitWithoutTrailingZeros() {
        assertEquals("512B", SizeConverter.BTrim.convert(512));
        // 1536 / 1024 = 1.5 gives 1.5KB, and 1048576 is exactly 1 MB, so no zeros are kept.
        // 123456789 / 1048576 ≈ 117.737, which rounds to two places.
        assertEquals("1.5KB", SizeConverter.BTrim.convert(1536));
        assertEquals("1MB", SizeConverter.BTrim.convert(1048576));
        assertEquals("117.74MB", SizeConverter.BTrim.convert(123456789));
    }

    @Test
    public void datesCompareLaterEarlierAndUnreadableAsNotLater() {
        String p = "yyyy-MM-dd HH:mm";
        // A date one minute later gives 1 and a date a day earlier gives -1. An empty, unparseable
        // first date gives 0 rather than an error.
        assertEquals(1, TimeUtils.compare_date("2026-12-17 10:01", "2026-12-17 10:00", p));
        assertEquals(-1, TimeUtils.compare_date("2026-12-16 10:00", "2026-12-17 10:00", p));
        assertEquals(0, TimeUtils.compare_date("", "2026-12-17 10:00", p));
    }
}
