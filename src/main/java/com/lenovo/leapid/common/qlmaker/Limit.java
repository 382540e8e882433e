/*
 * Renders a "limit" clause with the numbers written into the text, so it never contributes
 * parameters.
 */
package com.lenovo.leapid.common.qlmaker;

import java.util.Collections;
import java.util.List;

/**
 * Rules of limit clause: 1. start >= 0 && size >= 0, output limit start,size 2. start is null &&
 * size >= 0, output limit size 3. size == null, output empty string ''
 */
public class Limit extends QLObject {
    private final Long start;
    private final Long size;

    public static final Limit LIMIT_NONE = new Limit();
    /**
     * Shared first-row and first-two-rows limits, exporting "limit 1" and "limit 2".
     */
    public static final Limit LIMIT_TOP1 = new Limit(null, 1L);
    public static final Limit LIMIT_TOP2 = new Limit(null, 2L);

    public static Limit valueOf(Long start, Long size) {
        return new Limit(start, size);
    }

    public static Limit valueOf(Long size) {
        return new Limit(null, size);
    }

    private Limit(Long start, Long size) {
        this.size = size;
        this.start = start;
    }

    private Limit() {
        this(null, null);
    }

    @Override
    public List<Object> exportParamters() {
        return Collections.emptyList();
    }

    @Override
    public String exportQL() {
        StringBuilder sb = new StringBuilder();
        // valueOf(20L, 10L) gives "limit 20,10". A null or negative start with size 10 falls to
        // the next branch and gives "limit 10". A null or negative size gives "", as for
        // LIMIT_NONE.
        if (start != null && size != null && start.intValue() >= 0 && size.intValue() >= 0) {
            sb.append("limit ").append(start).append(',').append(size);
        } else if (size != null && size.intValue() >= 0) {
            sb.append("limit ").append(size);
        }
        return sb.toString();
    }

    public Long getStart() {
        return start;
    }

    public Long getSize() {
        return size;
    }

}
