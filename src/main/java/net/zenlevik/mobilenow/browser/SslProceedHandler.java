package net.zenlevik.mobilenow.browser;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * "Continue" of the web sign-in's SSL warning (kind 1): loads the page despite the error.
 */
public final class SslProceedHandler implements DialogInterface.OnClickListener {
	public final SslErrorHandler handler;
	public final int kind;

	public SslProceedHandler(SslErrorHandler handler, int kind) {
		this.handler = handler;
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.proceed();
	}
}
