/*
 * Resolves a client Range header against a known content length into the first and last byte to
 * send and the matching Content-Range value. Only a single range of the form bytes=first-last,
 * bytes=first- or bytes=-suffix is honoured. Anything else, a null header, a non-positive length
 * or a range outside the content gives a full response, which isPartialContent detects by the
 * missing Content-Range.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RangeHeader {
	public static final String nameOf_Content_Range = "Content-Range";
	public static final String nameOf_Range = "Range";
	
	private static final Pattern RANGE_PATTERN = Pattern.compile("^bytes=(\\d+)?-(\\d+)?$");
	public final long contentLength;
	public final long firstBytePos;
	public final long lastBytePos;
	public final String valueOf_Range;
	public final String valueOf_Content_Range;
	
	private RangeHeader(final long length, final long firstBytePos, final long lastBytePos, final String value_range, final String value_contentRange) {
		this.contentLength = length;
		this.firstBytePos = firstBytePos;
		this.lastBytePos = lastBytePos;
		this.valueOf_Range = value_range;
		this.valueOf_Content_Range = value_contentRange;
	}
	
	private static RangeHeader fullResponse(final String valueOf_Range, final long contentLength) {
		return new RangeHeader(contentLength, 0L, contentLength - 1L, valueOf_Range, null);
	}
	
	private static RangeHeader rangeResponse(final String valueOf_Range, final long contentLength, final long firstBytePos, final long lastBytePos) {
		final long start = firstBytePos < 0L? 0L: firstBytePos;
		// A missing or too-large last position is clamped to the final byte; e.g. bytes=100-
		// against length 1000 gives 100-999.
		final long end = lastBytePos < 0L || contentLength <= lastBytePos? contentLength -1L: lastBytePos;
		// An empty or wholly out-of-range request, such as bytes=2000- against length 1000, falls
		// back to the full body.
		if (end < start || contentLength <= start) {
			return fullResponse(valueOf_Range, contentLength);
		}
		
		final String content_range = String.format("bytes %d-%d/%d", start, end, contentLength);
		return new RangeHeader(contentLength, start, end, valueOf_Range, content_range);
	}
	
	public static RangeHeader parse(final long contentLength, final String valueOf_Range) {
		// An empty or unknown-length body is always served whole, with lastBytePos -1.
		if (contentLength <= 0L) {
			return fullResponse(valueOf_Range, 0L);
		}
		if (valueOf_Range != null) {
			final Matcher matcher = RANGE_PATTERN.matcher(valueOf_Range);
			if (matcher.find()) {
				final String firstPos = matcher.group(1);
				final String lastPos = matcher.group(2);
				if (firstPos != null) {
					// Digits beyond the long range make Long.parseLong throw
					// NumberFormatException.
					final long first = Long.parseLong(firstPos);
					final long last = lastPos != null? Long.parseLong(lastPos): -1;
					return rangeResponse(valueOf_Range, contentLength, first, last);
				} else if (lastPos != null) {
					final long last = contentLength - 1;
					// Suffix form: bytes=-500 against length 1000 gives 500-999; a suffix longer
					// than the content makes first negative, which rangeResponse clamps to 0.
					final long first = contentLength - Long.parseLong(lastPos);
					return rangeResponse(valueOf_Range, contentLength, first, last);
				}
			}
		}
		return fullResponse(valueOf_Range, contentLength);
	}
	
	public boolean isPartialContent() {
		return this.valueOf_Content_Range != null;
	}
	
	@Override
	public String toString() {
		final String s_range = RangeHeader.nameOf_Range + ": " + valueOf_Range;
		if (! this.isPartialContent()) {
			// A full response of length 1000 with no header prints as -/1000 Range: null.
			return String.format("-/%d %s", this.contentLength, s_range);
		}
		else {
			final String s_content_range = RangeHeader.nameOf_Content_Range + ": " + valueOf_Content_Range;
			return s_range + " , " + s_content_range;
		}
	}
}
