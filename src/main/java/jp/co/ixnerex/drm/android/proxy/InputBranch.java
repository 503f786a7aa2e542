/*
 * Chooses the content source from the URI scheme, then loads its DCF header and reports the
 * outcome through onLoadResult, which subclasses implement. Called on the main thread, loadAsync
 * loads in an AsyncTask and reports back on the main thread. Called on any other thread, it loads
 * and reports on that thread before returning.
 */
package jp.co.ixnerex.drm.android.proxy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.net.URI;

import jp.co.ixnerex.drm.android.pub.exceptions.LoadDcfHeaderFailureException;
import jp.co.ixnerex.drm.android.pub.exceptions.SchemeNotSupportedException;
import jp.co.ixnerex.drm.android.pub.utility.ClientIdStore;
import jp.co.ixnerex.drm.android.pub.utility.HttpUserAgent;

public abstract class InputBranch {
	
	public final DcfInputSource inputSource;
	
	private final Context context;
	private final URI uri;
	
	public InputBranch(Context context, URI uri) throws SchemeNotSupportedException {
		super();
		
		// The application context is kept, so an Activity passed in is not retained.
		this.context = context.getApplicationContext();
		this.uri = uri;
		DcfInputSource inputSource;
		String scheme = this.uri.getScheme();
		if ("file".equals(scheme)) {
			inputSource = new FileInputSource(new File(this.uri));
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			// The client id and user agent are needed only for HTTP sources.
			String clientId = ClientIdStore.fromDefaultApp(this.context).getId();
			String userAgent = new HttpUserAgent(this.context, clientId).makeString_Streaming();
			inputSource = new HttpDcfInputSource(
					this.context, this.uri, userAgent);
		} else {
			// Any other scheme throws, including a relative URI, whose scheme is null.
			throw new SchemeNotSupportedException(this.uri);
		}
		this.inputSource = inputSource;
	}
	
	/**
	 * Loads the DCF header of {@link #inputSource}.
	 * 
	 * @return null on success, otherwise the failure
	 */
	private LoadDcfHeaderFailureException loadHeader() {
		try {
			inputSource.loadDcfHeader();
			return null;
		} catch (Exception ex) {
			return new LoadDcfHeaderFailureException(uri, ex);
		}
	}
	
	public void loadAsync() {
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			onLoadResult(loadHeader());
		} else {
			new AsyncTask<InputBranch, Void, LoadDcfHeaderFailureException>() {
				
				protected final LoadDcfHeaderFailureException doInBackground(
						InputBranch... params) {
					return params[0].loadHeader();
				}
				
				protected final void onPostExecute(LoadDcfHeaderFailureException result) {
					onLoadResult(result);
				}
				
			}.execute(this);
		}
	}
	
	protected abstract void onLoadResult(LoadDcfHeaderFailureException headerFailureException);
	
	/**
	 * Builds a FixedDcfInputSource that takes only the streaming flag of inputSource.
	 */
	protected DcfInputSource newDcfNonInputSource() {
		return new FixedDcfInputSource(inputSource.isStreaming());
	}
	
}
