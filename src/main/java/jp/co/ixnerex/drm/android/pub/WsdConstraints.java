/*
 * Describes the usage limits now in force for a delivered DCF: an optional remaining count and a
 * Term whose start and end are optional times in milliseconds. getCountState and Term.getState
 * classify each limit on its own, and isEffective combines them, rejecting a used-up count or a
 * time outside the Term. A null count, or a Term with both bounds null, means no limit of that
 * kind.
 */
package jp.co.ixnerex.drm.android.pub;

import java.util.Date;

/**
 * 配信DCFの現在有効な制約。
 */
public class WsdConstraints {

    /**
     * 配信DCFの利用状態。
     */
    public static enum TermState {

        /**
         * 無制限。期間制限が無い場合。
         */
        UNLIMITED,

        /**
         * 配信開始日時前。
         */
        BEFORE_START,

        /**
         * 配信期間中。
         */
        INSIDE,

        /**
         * 配信終了日時より後。
         */
        AFTER_END,

    }

    /**
     * コンテンツの利用回数状態。
     */
    public static enum CountState {

        /**
         * 無制限。回数制限が無い場合。
         */
        UNLIMITED,

        /**
         * 利用回数の余りがある場合。
         */
        REMAINING,

        /**
         * 利用回数が一杯である場合。
         */
        NO_MORE,

    }

    /**
     * 利用可能期間。
     */
    public static final class Term {

        /**
         * Private, so callers go through make, which reuses EMPTY for a Term with no bounds.
         */
        private Term(Long start, Long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * A null Date becomes a null bound, which leaves that side of the Term open.
         */
        private static Long toMillis(Date date) {
            return (null == date) ? null : date.getTime();
        }

        /**
         * Compares the long values, not the Long objects, since two boxed Longs with the same
         * value can be different objects; null matches only null.
         */
        private static boolean boundsEqual(Long value0, Long value1) {
            if ((null == value0) || (null == value1)) {
                return value0 == value1;
            }
            return value0.longValue() == value1.longValue();
        }

        // constructors
        private static final Term EMPTY = new Term(null, null);
        /**
         * Either Date may be null on its own, giving a Term open at that end.
         */
        public static Term make(Date start, Date end) {
            if ((null == start) && (null == end)) {
                return EMPTY;
            }
            return new Term(toMillis(start), toMillis(end));
        }

        /**
         * Builds a new Date on each call, so changing the returned Date does not change the stored
         * bound.
         */
        public final Date getStartDateOrNull() {
            return (null == this.start) ? null : new Date(this.start);
        }
        public final Date getEndDateOrNull() {
            return (null == this.end) ? null : new Date(this.end);
        }

        public final boolean isEmpty() {
            return (null == this.start) && (null == this.end);
        }

        /**
         * Judges against the current clock time.
         */
        public final TermState getState() {
            return getState(null);
        }
        /**
         * Example with start 1000 and end 2000: at 500 gives BEFORE_START, at 1500 INSIDE, at 2000
         * AFTER_END, since the end is exclusive. With a start and no end, any time from the start
         * on gives UNLIMITED; with no start, the start check is skipped.
         */
        public final TermState getState(Long atMillis) {
            if (isEmpty()) {
                return TermState.UNLIMITED;
            }

            long now = (null != atMillis) ? atMillis : new Date().getTime();
            if ((null != start) && (now < start)) {
                return TermState.BEFORE_START;
            }
            if (null == end) {
                return TermState.UNLIMITED;
            }
            return (now < end) ? TermState.INSIDE : TermState.AFTER_END;
        }

        /**
         * Two Terms are equal when both bounds match, null only against null.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Term)) {
                return false;
            }
            Term other = (Term)obj;

            return boundsEqual(this.start, other.start) && boundsEqual(this.end, other.end);
        }

        /**
         * Null means no start bound.
         */
        public final Long start;  // [millisec]
        /**
         * Null means no end bound.
         */
        public final Long end;  // [millisec]

    }

    /**
     * @param remainingCount  利用可能残り回数。
     * @param term  利用可能期間。
     */
    public WsdConstraints(Integer remainingCount, Term term) {
        // throw null raises a NullPointerException, so a Term is required; remainingCount may be
        // null.
        if (null == term) {
            throw null;
        }
        this.remainingCount = remainingCount;
        this.term = term;
    }

    /**
     * コンテンツの利用回数状態を返します。
     *
     * @return コンテンツの利用回数状態。
     */
    public CountState getCountState() {
        // Null means no count limit. Example: 3 gives REMAINING, while 0 or any negative count
        // gives NO_MORE.
        if (null == this.remainingCount) {
            return CountState.UNLIMITED;
        }
        return (0 < this.remainingCount) ? CountState.REMAINING : CountState.NO_MORE;
    }

    /**
     * 現在有効な配信DCFか否か。
     *
     * 利用回数が0の場合、または期間外の場合に false。
     */
    public boolean isEffective() {
        // The count is checked first; UNLIMITED and REMAINING both pass on to the term check.
        switch (getCountState()) {
        case NO_MORE:
            return false;
        default:
            break;
        }
        // The term is judged against the current time; UNLIMITED and INSIDE both count as
        // effective.
        switch (this.term.getState()) {
        case BEFORE_START:
        case AFTER_END:
            return false;
        default:
            break;
        }
        return true;
    }

    /**
     * Null means no count limit.
     */
    public final Integer remainingCount;  // [count]
    public final Term term;

}
