/*
 * Chooses a buffering presenter. A progressive cache whose file is not yet full gets a presenter
 * that reads the cache. Otherwise the given default is used, or, if that is null, one that always
 * reports zero.
 */
package jp.co.ixnerex.drm.android.video.detail;

import jp.co.ixnerex.drm.android.MediaSourceInfo;

class BufferingPresenterFactory {
	private BufferingPresenterFactory() {
	}

	private static class BlindPresenter implements BufferingPresenter {
		@Override
		public int getBufferPercentage() {
			return 0;
		}
	}

	private static class ProgressivePresenter implements BufferingPresenter {
		final MediaSourceInfo.ProgressiveCache cache;

		ProgressivePresenter(MediaSourceInfo.ProgressiveCache cache) {
			this.cache = cache;
		}

		@Override
		public int getBufferPercentage() {
			// Reports 0 once the ratio reaches 1.0; otherwise the biased ratio is scaled and
			// truncated, e.g. 0.456 gives 45.
			if(1.0 <= cache.getRatio()) {
				return 0;
			} else {
				return (int) (cache.getBiassedRatio() * 100);
			}
		}
	}

	static BufferingPresenter make(
			MediaSourceInfo.ProgressiveCache cache,
			BufferingPresenter defaultPresenter) {
		if(cache != null && !cache.isFileFull()) {
			return new BufferingPresenterFactory.ProgressivePresenter(cache);
		} else if(defaultPresenter != null) {
			return defaultPresenter;
		} else {
			return new BufferingPresenterFactory.BlindPresenter();
		}
	}
}
