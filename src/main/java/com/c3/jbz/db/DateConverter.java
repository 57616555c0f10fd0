package com.c3.jbz.db;

import android.arch.persistence.room.TypeConverter;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * Room type converter between LocalDateTime and epoch seconds at UTC. Sub-second precision is
 * dropped, so a stored value reads back truncated.
 */
public class DateConverter {

    @TypeConverter
    public static LocalDateTime toDate(Long timestamp) {
        // The timestamp is treated as UTC with nanos set to 0. For example, 86400 becomes
        // 1970-01-02T00:00.
        return timestamp == null ? null : LocalDateTime.ofEpochSecond(timestamp, 0, ZoneOffset.UTC);
    }

    @TypeConverter
    public static Long toTimestamp(LocalDateTime date) {
        // The reverse of toDate, also in UTC. For example, 1970-01-01T00:01:30.5 gives 90,
        // and the half second is lost.
        return date == null ? null : date.toInstant(ZoneOffset.UTC).getEpochSecond();
    }

}
