/*
 * Checks DateParser's conversions between ISO UTC strings, Date, and the regular and slash forms,
 * using fixed values.
 */
package com.mycompany.smcredfish.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class DateParserTest {

	@Test
	void convertsAndComparesDates() {
		// 1700000000123 ms after the epoch is 2023-11-14T22:13:20.123Z, so the string must be read
		// as UTC with its milliseconds kept.
		assertEquals(1700000000123L, DateParser.convertUTC2Date("2023-11-14T22:13:20.123Z").getTime());
		assertEquals(DateParser.format2Regular(DateParser.convertUTC2Date("2023-11-14T22:13:20.123Z")),
				DateParser.parseUTC2Regular("2023-11-14T22:13:20.123Z"));
		// A blank string gives null rather than an exception.
		assertNull(DateParser.parseUTC2Regular(" "));
		// June 2020 to June 2023 is three whole years, with the later date given first.
		assertEquals(3, DateParser.getYearDiff("2023-06-01T00:00:00.000Z", "2020-06-01T00:00:00.000Z"));
		// One hour and five seconds: 3600 + 5 = 3605.
		assertEquals(3605, DateParser.getSecondsDiff("2026-12-15 00:00:00", "2026-12-15 01:00:05"));
		assertEquals("2026-12-15 09:00:00", DateParser.format2Regular(DateParser.string2Date("12/15/2026", "9", "x")));
		assertEquals("12/15/2026", DateParser.format2SlashDate(DateParser.convertRegular2Date("2026-12-15 09:30:00")));
	}
}
